/*
 * Feeds a list view with one row per hotel, showing its name, address and phone number as plain
 * text. The list is replaced wholesale through setHotels, which triggers a redraw, and getCount
 * and getItem treat a null list as empty. getView reuses recycled rows through a holder kept in
 * the row tag, so each bind only resets the three texts.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.HotelLocation;

import java.util.List;

public class HotelLocationAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<HotelLocation.Hotel> mHotels = null;
    private LayoutInflater mInflater = null;
    
    public HotelLocationAdapter(Context context, List<HotelLocation.Hotel> hotels) {
        mContext = context;
        mHotels = hotels;
        mInflater = LayoutInflater.from(mContext);
    }
    
    /**
     * Replaces the backing list reference and asks the attached view to re-query count and rows;
     * passing null gives zero rows.
     */
    public void setHotels(List<HotelLocation.Hotel> images) {
        this.mHotels = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mHotels == null ? 0 : mHotels.size();
    }

    @Override
    public HotelLocation.Hotel getItem(int position) {
        return mHotels == null ? null : mHotels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHodler holder = null;
        HotelLocation.Hotel item = getItem(position);
        // A new row is inflated and its three text views are looked up once and stored in the tag;
        // recycled rows skip the lookups and reuse that holder.
        if (convertView == null) {
            holder = new ViewHodler();
            convertView = mInflater.inflate(R.layout.adapter_hotel_location, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.tel = (TextView) convertView.findViewById(R.id.tv_tel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        holder.name.setText(item.getName());
        holder.address.setText(item.getAddress());
        holder.tel.setText(item.getPhone());
        
        return convertView;
    }
    
    class ViewHodler {
        TextView name;
        TextView address;
        TextView tel;
    }
}
