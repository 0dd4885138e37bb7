/*
 * Lists merchants with name, address and a phone button, and hands phone taps to whichever
 * PhoneClickCallback the host has registered instead of dialling itself. Each bind attaches a new
 * PhoneClickListener holding that row's number, so a recycled row calls back with its current
 * merchant's number. Taps made before any callback is set are ignored.
 */
package com.bravanor.kazhu.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.BaseActivity;
import com.bravanor.kazhu.net.json.Coupons;

import java.util.List;

public class MerchantListAdapter extends BaseAdapter {
    private BaseActivity mContext = null;
    private List<Coupons.Merchant> mMerchants = null;
    private LayoutInflater mInflater = null;
    private PhoneClickCallback mPhoneClickCallback;

    public MerchantListAdapter(BaseActivity context, List<Coupons.Merchant> merchants) {
        mContext = context;
        mMerchants = merchants;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Replaces the merchant list and refreshes the view; null means no rows.
     */
    public void setHotels(List<Coupons.Merchant> merchants) {
        this.mMerchants = merchants;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMerchants == null ? 0 : mMerchants.size();
    }

    @Override
    public Coupons.Merchant getItem(int position) {
        return mMerchants == null ? null : mMerchants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Coupons.Merchant item = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_business_info, null);
            holder.hotelGroupName = (TextView) convertView.findViewById(R.id.businessname);
            holder.address = (TextView) convertView.findViewById(R.id.addressinfo);
            holder.phone = (ImageView) convertView.findViewById(R.id.phone);
            // Inflating with a null parent leaves the row without list layout params, so
            // wrap-content AbsListView params are set here, once per new row.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.hotelGroupName.setText(item.getName());
        holder.address.setText(item.getAddress());
        // Replaced on every bind, so a click reports this position's number and not one from the
        // row's earlier use.
        holder.phone.setOnClickListener(new PhoneClickListener(item.getTel()));
        return convertView;
    }

    class ViewHolder {
        TextView hotelGroupName;
        TextView address;
        ImageView phone;
    }

    class PhoneClickListener implements View.OnClickListener {
        String phonenum = "";

        public PhoneClickListener(String phonenum) {
            this.phonenum = phonenum;
        }

        @Override
        public void onClick(View v) {
            // The callback is read at click time, so one registered after the rows were bound
            // still receives taps.
            if (mPhoneClickCallback != null) {
                mPhoneClickCallback.onPhoneClick(phonenum);
            }
        }
    }

    /**
     * Implemented by the host to act on a tapped number; it receives the merchant's tel value as
     * given.
     */
    public interface PhoneClickCallback {
        void onPhoneClick(String phone);
    }

    public void setPhoneClickCallback(PhoneClickCallback callback) {
        mPhoneClickCallback = callback;
    }
}
