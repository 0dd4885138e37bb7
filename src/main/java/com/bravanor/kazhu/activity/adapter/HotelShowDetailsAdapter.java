/*
 * Shows a hotel's photos as a list of thumbnails and, when one is tapped, reveals an enlarged
 * overlay and loads the same picture into its draggable image view. The constructor ties the
 * adapter to the hosting HotelShowDetailsActivity: it reads the window size, hands the activity to
 * the overlay image, and waits for a layout pass to learn the status bar height so the overlay
 * knows the usable screen area. Thumbnails and the overlay share one ImageLoader, and the photo
 * list can be swapped through setImages.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.HotelShowDetailsActivity;
import com.bravanor.kazhu.net.json.HotelShowImage;
import com.bravanor.kazhu.widget.DragImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotelShowDetailsAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<HotelShowImage.HotelImage> mImages = null;
    private LayoutInflater mInflater = null;
    protected ImageLoader mImageLoader = null;
    private LinearLayout mLayout_original_image;
    private DragImageView mImage;
    private int window_width, window_height;// 屏幕宽度、高度
    private int state_height;// 状态栏的高度
    private ViewTreeObserver viewTreeObserver;

    /**
     * The context must be a HotelShowDetailsActivity, and the passed layout must contain a
     * DragImageView with id original_image; both casts fail otherwise.
     */
    public HotelShowDetailsAdapter(Context context, List<HotelShowImage.HotelImage> images,
            ImageLoader imageLoader, LinearLayout mLayout_mImageView) {
        mContext = context;
        mImages = images;
        mImageLoader = imageLoader;
        mLayout_original_image = mLayout_mImageView;
        mImage = (DragImageView) mLayout_original_image.findViewById(R.id.original_image);
        mInflater = LayoutInflater.from(mContext);

        WindowManager manager = ((HotelShowDetailsActivity) context).getWindowManager();
        window_width = manager.getDefaultDisplay().getWidth();
        window_height = manager.getDefaultDisplay().getHeight();

        mImage.setmActivity(((HotelShowDetailsActivity) context));
        viewTreeObserver = mImage.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The status bar height is only known after layout, so it is read on a layout pass
                // and then kept; while it is still 0, every later pass retries. The overlay gets
                // the window height minus that bar, e.g. 1920 - 72 = 1848, and the full window
                // width.
                if (state_height == 0) {
                    // 获取状况栏高度
                    Rect frame = new Rect();
                    ((HotelShowDetailsActivity) mContext).getWindow().getDecorView()
                            .getWindowVisibleDisplayFrame(frame);
                    state_height = frame.top;
                    mImage.setScreen_H(window_height - state_height);
                    mImage.setScreen_W(window_width);
                }

            }
        });
    }

    public void setImages(List<HotelShowImage.HotelImage> images) {
        this.mImages = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mImages == null ? null : mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class CoverImageClickListener implements View.OnClickListener {
        int id = 0;

        public CoverImageClickListener(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        // The list is read directly; the view only asks for positions below getCount, which is 0
        // for a null list.
        final HotelShowImage.HotelImage image = mImages.get(position);
        // New rows store their cover ImageView itself as the tag, so recycled rows get it back
        // without a lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_indicator_cover, null);
            imageView = (ImageView) convertView.findViewById(R.id.im_cover);
            convertView.setTag(imageView);
        } else {
            imageView = (ImageView) convertView.getTag();
        }

        // A new listener is set on every bind, so a recycled row opens the image for its current
        // position, captured in the final local.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mLayout_original_image.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(image.getUrl(), mImage);
            }
        });
        mImageLoader.displayImage(image.getUrl(), imageView);
        return convertView;
    }

}
