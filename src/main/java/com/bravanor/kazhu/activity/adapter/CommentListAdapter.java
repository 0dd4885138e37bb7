/*
 * Shows a list of comments, each row with the author's display name and avatar, the date and the
 * text. Rows are recycled through a ViewHolder kept in the view tag, and avatars load through the
 * shared ImageLoader. setHotels swaps the list and redraws, and a null list shows as empty.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.Comments.Comment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    private  Context mContext = null;
    private  List<Comment> mComments = null;
    private LayoutInflater mInflater = null;
    protected ImageLoader mImageLoader = null;

    public CommentListAdapter(Context context,List<Comment> comments,ImageLoader imageLoader) {
        mContext = context;
        mComments = comments;
        mInflater = LayoutInflater.from(mContext);
        mImageLoader = imageLoader;
    }

    /**
     * Replaces the comments and redraws; passing null empties the list because getCount then
     * returns 0.
     */
    public void setHotels(List<Comment> comments) {
        mComments = comments;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return  mComments == null ? 0 : mComments.size();
    }

    @Override
    public Comment getItem(int position) {
        return mComments == null ? null : mComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem returns null only for a null list, and then getCount is 0, so no rows are drawn.
        Comment comment = getItem(position);
        ViewHodler hodler = null ;

        if (null == convertView) {
            hodler = new ViewHodler() ;
            convertView = mInflater.inflate(R.layout.adapter_comment_list, null);
            hodler.name = (TextView) convertView.findViewById(R.id.tv_name);
            hodler.time = (TextView) convertView.findViewById(R.id.tv_time);
            hodler.content = (TextView) convertView.findViewById(R.id.tv_content);
            hodler.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        // With no user, name and avatar are cleared, so a recycled row does not keep the previous
        // comment's name and image.
        if(comment.getUser() != null){
        	hodler.name.setText(comment.getUser().getDisplayName());
        	mImageLoader.displayImage(comment.getUser().getIconUrl(), hodler.avatar);
        } else {
        	hodler.name.setText("");
        	mImageLoader.displayImage(null, hodler.avatar);
        }
        // Date and content are set on every row, so a recycled row never keeps the previous
        // comment's values.
        hodler.time.setText(comment.getDate());
        hodler.content.setText(comment.getContent());
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated.
     */
    class ViewHodler {
        TextView time;
        TextView content ;
        TextView name;
        ImageView avatar;
    }
}
