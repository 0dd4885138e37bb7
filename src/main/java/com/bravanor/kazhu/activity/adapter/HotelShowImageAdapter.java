/*
 * Binds a list of hotel photo posts, each row showing the first photo, the posting user's avatar,
 * the hotel name and a like count with a liked or not-liked look. Rows are reused through a holder
 * kept in the row tag. Every bound field is set on both branches of each check, so nothing from a
 * recycled row's previous item stays visible. All image loads go through the shared ImageLoader
 * with one set of display options taken from the application and built around the default avatar
 * drawable.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.HotelShowImage;
import com.bravanor.kazhu.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotelShowImageAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<HotelShowImage.HotelImageGroup> mImages = null;
    private LayoutInflater mInflater = null;
    protected ImageLoader mImageLoader = null;
    private DisplayImageOptions mDisplayImageOptions = null;

    /**
     * KaZhuApplication.getContext() must return the KaZhuApplication instance for the options cast
     * to succeed.
     */
    public HotelShowImageAdapter(Context context, List<HotelShowImage.HotelImageGroup> images,
            ImageLoader imageLoader) {
        mContext = context;
        mImages = images;
        mImageLoader = imageLoader;
        mInflater = LayoutInflater.from(mContext);
        mDisplayImageOptions = ((KaZhuApplication) KaZhuApplication.getContext())
                .getDisplayImageOptions(R.drawable.default_avator);
    }

    public void setImages(List<HotelShowImage.HotelImageGroup> images) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler holder = null;
        HotelShowImage.HotelImageGroup item = mImages.get(position);
        if (convertView == null) {
            holder = new ViewHodler();
            convertView = mInflater.inflate(R.layout.adapter_hotel_show_image, null);
            holder.likeIcon = (ImageView) convertView.findViewById(R.id.im_like);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.im_avatar);
            holder.hotelImage = (ImageView) convertView.findViewById(R.id.im_hotel);
            holder.hotelName = (TextView) convertView.findViewById(R.id.tv_hotel_name);
            holder.likeCount = (TextView) convertView.findViewById(R.id.tv_like_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        // Any positive count shows the filled icon in the like colour, e.g. 3 likes; 0 or a
        // negative value shows the unliked icon and colour.
        if (item.getLikeCount() > 0) {
            holder.likeIcon.setBackgroundResource(R.drawable.icon_like);
            holder.likeCount.setTextColor(mContext.getResources().getColor(R.color.bg_hotel_show_like));
        } else {
            holder.likeIcon.setBackgroundResource(R.drawable.icon_unlike);
            holder.likeCount.setTextColor(mContext.getResources()
                    .getColor(R.color.bg_hotel_show_dislike));
        }
        // A group without a hotel gets an empty name rather than keeping a recycled row's text.
        if (item.getHotel() != null) {
            holder.hotelName.setText(item.getHotel().getName());
        } else {
            holder.hotelName.setText("");
        }
        // The count is shown as its decimal text, e.g. 12 becomes "12"; passing the raw int to
        // setText would be taken as a string resource id.
        holder.likeCount.setText(String.valueOf(item.getLikeCount()));

        // If there is no image, or the avatar URL is empty, an empty URI is passed so any pending
        // load is cancelled and a recycled row does not keep whatever bitmap it showed before.
        if (item.getImages() != null && item.getImages().size() > 0) {
            mImageLoader.displayImage(item.getImages().get(0).getUrl(), holder.hotelImage,
                    mDisplayImageOptions);
        } else {
            mImageLoader.displayImage(null, holder.hotelImage, mDisplayImageOptions);
        }
        // A missing user gives a null URL, which the loader handles the same way as the
        // missing-image case above.
        String iconUrl = item.getUser() != null ? item.getUser().getIconUrl() : null;
        mImageLoader.displayImage(iconUrl, holder.avatar, mDisplayImageOptions);
        return convertView;
    }

    /**
     * Holds the five looked-up child views of a row, so rebinding avoids findViewById calls.
     */
    class ViewHodler {
        ImageView likeIcon;
        CircleImageView avatar;
        ImageView hotelImage;
        TextView hotelName;
        TextView likeCount;
    }

}
