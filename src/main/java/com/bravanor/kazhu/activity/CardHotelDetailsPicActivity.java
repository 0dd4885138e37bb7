/*
 * Full-screen viewer for one image, whose URL comes from the "image" extra, with a scale animation
 * on the surrounding widget.
 */
package com.bravanor.kazhu.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.widget.CardDetailsImageView;
import com.bravanor.kazhu.widget.CardDetailsWidget;

public class CardHotelDetailsPicActivity extends BaseActivity{
	
	private CardDetailsImageView image;
	private CardDetailsWidget widget;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                          WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.activity_cardhoteldetailspic);
		
		widget = (CardDetailsWidget) findViewById(R.id.details_bigPic);
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.details_scale);
		animation.setFillAfter(true); //这个必须要加的要不然回到原状态
		widget.startAnimation(animation);
		
		image = (CardDetailsImageView) findViewById(R.id.details_pic);
		// The URL from the "image" extra is loaded straight into the image view by the shared
		// image loader.
		mImageLoader.displayImage(getIntent().getStringExtra("image"),image);
	}
}
