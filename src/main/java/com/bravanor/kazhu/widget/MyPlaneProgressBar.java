/*
 * A horizontal progress track drawn as a translucent black rounded bar with a plane bitmap riding
 * along it. The part behind the plane is painted white as progress grows. The drawing height comes
 * from the bitmap, and the plane's position is progress as a fraction of max across the view's
 * width.
 */
package com.bravanor.kazhu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bravanor.kazhu.R;

public class MyPlaneProgressBar extends View {

	private float progress = 80;
	private int max = 100;
	private int linewidth = 6;
	private int width ;
	private int height ;
	Bitmap bitmap ;
	private Paint mPaint;

	
	Context mContext;

	public MyPlaneProgressBar(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public MyPlaneProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
		public MyPlaneProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	private void init(){
		bitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.icon_plane);
		// The bar is centred vertically on the bitmap height, not on the view's measured height.
		height = bitmap.getHeight();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = getWidth();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.argb(80, 0, 0, 0));

		// The track is a left cap circle, a right half-circle arc and the bar between them, all
		// linewidth thick.
		canvas.drawCircle(linewidth / 2, height / 2, linewidth / 2, mPaint);

		canvas.drawArc(new RectF(width - linewidth, (height - linewidth) / 2,
				width, (height + linewidth) / 2), -90, 180, false, mPaint);

		canvas.drawRect(linewidth / 2, (height - linewidth) / 2, width
				- linewidth / 2, height / 2 + linewidth / 2, mPaint);


		mPaint.setColor(Color.WHITE);

		// 如果当前进度 大于0 说明已经开始动画。进度画笔使用 白色。
		if (progress > 0) {
			canvas.drawCircle(linewidth / 2, height / 2, linewidth / 2, mPaint);
			// With width 300, progress 80, max 100 and a 40 px bitmap, the white bar ends at 240 +
			// 3 - 40 = 203 and the plane's left edge sits at 200, so the plane's right edge marks
			// the progress point.
			canvas.drawRect(linewidth / 2, (height - linewidth) / 2, width
					* ((float) progress / max) + linewidth / 2
					- bitmap.getWidth(), height / 2 + linewidth / 2, mPaint);
			canvas.drawBitmap(bitmap, width * ((float) progress / max)
					- bitmap.getWidth(), 0, mPaint);
		} else { // 如果当前进度 不大于0 说明动画 未开始
			canvas.drawBitmap(bitmap, 0, 0, mPaint);
		}

	}
	public float getProgress() {
		return progress;
	}

	public void setProgress(float f) {
		// Only stores the value; nothing here redraws the view.
		this.progress = f;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		// Must be positive, because onDraw divides progress by it.
		this.max = max;
	}

}
