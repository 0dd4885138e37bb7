/*
 * Backs a city search box with a flat list of every city in the letter groups, leaving out the
 * "location" and "hot" entries. On its first run the filter saves a copy of the shown list in
 * mTmpAllCities and matches later queries against that copy. publishResults then swaps mAllCities
 * for the matches. mLock guards the list and its copy between updateCities and performFiltering,
 * which Filter runs on a worker thread.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.City;
import com.bravanor.kazhu.util.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CitySearchAdapter extends BaseAdapter implements Filterable {

    private Context mContext = null;
    private List<City> mAllCities = null;
    /**
     * Full list the filter searches; null until the first filter run and again after updateCities.
     */
    private List<City> mTmpAllCities = null;
    private LayoutInflater mInflater = null;
    private CityArrayFilter mFilter;
    private final Object mLock = new Object();

    public CitySearchAdapter(Context context, Map<String, List<City>> cities) {
        mContext = context;
        this.mAllCities = convert2List(cities);
        mInflater = LayoutInflater.from(mContext);
    }


    /**
     * Replaces the shown list and drops the saved copy used by the filter, so later filtering
     * searches the new cities.
     */
    public void updateCities(Map<String, List<City>> cities) {
        synchronized (mLock) {
            this.mAllCities = convert2List(cities);
            this.mTmpAllCities = null;
        }
        this.notifyDataSetChanged();
    }

    /**
     * Result order follows the map's key iteration order.
     */
    private List<City> convert2List(Map<String, List<City>> cities){
        List<City> citiesNew = new ArrayList<City>();
        for (String key : cities.keySet() ){
            if ( !"location".equals(key) && !"hot".equals(key)){
                citiesNew.addAll(cities.get(key));
            }
        }
        return citiesNew;
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused after that, so every call returns the same filter.
        if (mFilter == null) {
            mFilter = new CityArrayFilter();
        }
        return mFilter;
    }

    @Override
    public int getCount() {
       return  (mAllCities == null ?  0 : mAllCities.size());
    }

    @Override
    public City getItem(int position) {
    	return  (mAllCities == null ? null :  mAllCities.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        City city = getItem(position);
        ViewHodler hodler = null ;

        if (null == convertView){
            hodler = new ViewHodler() ;
            convertView = mInflater.inflate(R.layout.adapter_city_location_filter,null);
            hodler.name = (TextView) convertView.findViewById(R.id.tv_city);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        hodler.name.setText(city.getName());
        return convertView;
    }


    class ViewHodler {
        LinearLayout layoutLocation;
        TextView letter;
        TextView name;
    }

    class CityArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
        	L.e("CityArrayFilter : performFiltering >>>>>>>>>>> prefix = " + prefix );
            FilterResults results = new FilterResults();
            // Keep the unfiltered list on the first filter pass
            if (mTmpAllCities == null) {
                synchronized (mLock){
                    // The copy is taken from whatever list is shown at that moment;
                    // later filters search this copy until the cities are replaced.
                    mTmpAllCities = new ArrayList<City>(mAllCities);
                }
            }
            // A null or empty query gives back a fresh copy of the whole saved list.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    ArrayList<City> list = new ArrayList<City>(mTmpAllCities);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                ArrayList<City> values = new ArrayList<City>();
                for (City c : mTmpAllCities){
                    String name = c.getName();
                    String letterHeader = c.getPinyinHeader();
                    String letter = c.getPinyin();
                    // The query is uppercased for the pinyin fields, while the name is matched
                    // with the query as typed. For example, "bj" becomes "BJ" and matches a pinyin
                    // header that contains "BJ".
                    String upConstraint = prefix.toString().toUpperCase();
                    // A city matches when the query appears anywhere in any one of its three
                    // fields, not only at the start.
                    if (name.contains(prefix) || (letter.contains(upConstraint) | letterHeader.contains(upConstraint))){
                    	values.add(c);
                    }
                }
                results.values = values;
                results.count = values.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results != null) {
                // The matches become the shown list until the next filter pass or updateCities.
                mAllCities = (List<City>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // With no matches the list is invalidated instead of merely notified.
                    notifyDataSetInvalidated();
                }
            }
        }
    }

}
