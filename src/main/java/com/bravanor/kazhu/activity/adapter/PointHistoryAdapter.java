/*
 * Shows a point history, one row per change with its time, description, signed amount and a type
 * icon, and gives the last row its own background. Colour, sign, icon and background are picked
 * per item on each bind, so holder-based row reuse does not carry them over. The one exception is
 * an unknown icon type, which leaves the previous icon in place.
 */
package com.bravanor.kazhu.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.HotelGroups;
import com.bravanor.kazhu.util.ResourceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PointHistoryAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<HotelGroups.Change> pointHistoryList = null;
    private LayoutInflater mInflater = null;
    protected ImageLoader mImageLoader = null;

    public PointHistoryAdapter(Context context, List<HotelGroups.Change> pointlist) {
        mContext = context;
        pointHistoryList = pointlist;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the change list and refreshes the view; null gives an empty view.
     */
    public void setChanges(List<HotelGroups.Change> news) {
        this.pointHistoryList = news;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pointHistoryList == null ? 0 : pointHistoryList.size();
    }

    @Override
    public HotelGroups.Change getItem(int position) {
        return pointHistoryList == null ? null : pointHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        HotelGroups.Change item = getItem(position);

        // Inflates and caches children only for new rows; recycled rows keep their holder in the
        // tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_point_histry, null);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.pointchangetime);
            holder.name = (TextView) convertView.findViewById(R.id.tv_pointchange_name);
            holder.value = (TextView) convertView.findViewById(R.id.tv_pointchangeamount);
            holder.icon = (ImageView) convertView.findViewById(R.id.point_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.time.setText(item.getTime());
        holder.name.setText(item.getDes());

        // The amount arrives unsigned, and only an if_positive of exactly "1" counts as a gain.
        // For example, points "20" becomes "+20" in gray, while any other flag value, null
        // included, gives "-20" in orange.
        String value = item.getPoints();
        if ("1".equals(item.getIf_positive())) {
            holder.value.setTextColor(ResourceUtil.getColor(R.color.gray));
            value = "+" + value;
        } else {
            holder.value.setTextColor(ResourceUtil.getColor(R.color.orange));
            value = "-" + value;
        }
        holder.value.setText(value);

        // The icon type must be a decimal integer string; 1 to 6 pick the matching drawable, and
        // any other number keeps whatever icon the view already had.
        switch (Integer.parseInt(item.getIcontype())) {
            case 1:
                holder.icon.setImageResource(R.drawable.pointtype1);
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.pointtype2);
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.pointtype3);
                break;
            case 4:
                holder.icon.setImageResource(R.drawable.pointtype4);
                break;
            case 5:
                holder.icon.setImageResource(R.drawable.pointtype5);
                break;
            case 6:
                holder.icon.setImageResource(R.drawable.pointtype6);
                break;
            default:
                break;
        }
        // The position is compared with the list size, so with 5 changes only position 4 gets the
        // closing background. Setting both cases resets recycled rows that were last before.
        if (position == pointHistoryList.size() - 1) {
            convertView.setBackgroundResource(R.drawable.grouplistbglast);
        } else {
            convertView.setBackgroundResource(R.drawable.grouplistbg);
        }
        return convertView;
    }

    /**
     * Caches a row's four child views, created once per inflated row.
     */
    class ViewHolder {
        TextView time;
        TextView name;
        TextView value;
        ImageView icon;
    }
}
