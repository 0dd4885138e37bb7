/*
 * Lays out a city picker as one flat list. Position 0 is the first "location" city, then come all
 * "hot" cities, then each letter group in A to Z order, read from the map under lowercase keys.
 * getItem and needShowLetter walk this same order to turn a position into a city or into a section
 * header. refreshHeaderIndex records where each letter section starts, so an index bar can jump to
 * it. Position 0 has its own row layout, which shows a locating view while no city name is known.
 */
package com.bravanor.kazhu.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.json.City;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityListAdapter extends BaseAdapter {
    private Context mContext = null;
    private Map<String, List<City>> mAllCities = null ;
    private LayoutInflater mInflater = null ;

    /**
     * Maps "#" and each uppercase letter that has cities to the list position where its section
     * starts.
     */
    private Map<String, Integer> mHeaderIndexMap = null ;

    public final static int TYPE_LOCATION = 0;
    public final static int TYPE_ALL = 1;

    /**
     * Fixed order in which letter groups are listed; the map is queried with each letter's
     * lowercase form.
     */
    public static String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};


    public CityListAdapter(Context context,Map<String, List<City>> cities){
        mContext = context;
        mAllCities = cities;
        mInflater = LayoutInflater.from(mContext);
        refreshHeaderIndex();
    }
    
    public void updateCities(Map<String, List<City>> cities) {
    	this.mAllCities = cities;
    	// With a null map the old header index is kept and getCount returns 0.
    	if (cities != null) {
    		refreshHeaderIndex();
    	}
    	this.notifyDataSetChanged();
    }

    @SuppressLint("DefaultLocale")
    private void refreshHeaderIndex(){
        mHeaderIndexMap = new HashMap<String, Integer>();
        // "#" jumps to position 0, the location row.
        mHeaderIndexMap.put("#", 0);
        // Sections start after the location row and any hot cities. With 4 hot cities, the first
        // non-empty group starts at 1 + 4 = 5, and the next group starts that group's size later.
        int section = 1;
        if (null != this.mAllCities.get("hot")) {
            section += this.mAllCities.get("hot").size();
        }
        for (String s : letters) {
            List<City> lists = this.mAllCities.get(s.toLowerCase());
            if( null != lists && lists.size() > 0 ){
                mHeaderIndexMap.put(s, section);
                section += lists.size();
            }
        }
    }

    public Map<String, Integer> getHeaderIndexMap(){
        return mHeaderIndexMap;
    }


    @Override
    public int getCount() {
    	// Counts every list in the map, including "location", "hot" and any other key. Positions
    	// line up with getItem only when "location" holds exactly one city and no other keys are
    	// present.
    	if (this.mAllCities == null) return 0;
        int total = 0 ;
        for (String key : mAllCities.keySet() ){
            total += mAllCities.get(key).size();
        }
        return total;
    }

    @Override
    public City getItem(int position) {
        if (0 == position){
            // Position 0 is always the first location city; the "location" list must exist and
            // hold at least one city.
            return this.mAllCities.get("location").get(0);
        } else {
        	int start = 1;
        	List<City> hot = this.mAllCities.get("hot");
        	if (hot != null){
        		int size = hot.size();
        		int end =  start + size;
        		// With 4 hot cities, positions 1 to 4 map to hot indexes 0 to 3, and position 5
        		// moves on to the letter groups.
        		if (position<end){
        			return hot.get(position - 1);
        		}
        		start = end;
        	}
        	for (String key : letters){
        		List<City> list = this.mAllCities.get(key.toLowerCase());
        		if (list != null){
        			int size = list.size();
        			int end =  start + size;
        			if (position<end){
        				return list.get(position - start);
        			}
        			start = end;
        		}
            	
            }
        	
        }
        // Reached only for a position past the last group.
        return null;
    }
    
    /**
     * Returns the header for a row. That is the current-city label at 0, the hot label on the
     * first hot city, the letter on the first city of each group, and an empty string for every
     * other row.
     */
    private String needShowLetter(int position){
        if (0 == position) {
            return mContext.getString(R.string.city_select_current);
        } else {
            int start = 1;
            List<City> lists = mAllCities.get("hot");
            if( null != lists && lists.size() > 0 ){
                if (position - start == 0) {
                    return mContext.getString(R.string.city_select_hot);
                }else{
                    start += lists.size();
                }
            }
        	for (String key : letters){
            	lists = this.mAllCities.get(key.toLowerCase());
            	if (lists != null){
            		int size = lists.size();
                	if(size>0){
                		if(position - start == 0 ){
                			return key;
                    	}else{
                    		start = start + size;
                    	}
                	}
            	}
            }
        }
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 uses the location layout. Declaring two types lets the list recycle the
        // two layouts separately.
        return (position==0? TYPE_LOCATION : TYPE_ALL);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        City city = getItem(position);
        ViewHodler hodler = null ;

        if (null == convertView){
            hodler = new ViewHodler() ;
            switch (type){
            	case TYPE_LOCATION:
                    convertView = mInflater.inflate(R.layout.adapter_city_location,null);
                    // Only the location layout has this view, so it stays null in holders of plain
                    // rows.
                    hodler.layoutLocation = (LinearLayout) convertView.findViewById(R.id.layout_location);
                    break;
                default:
                    convertView = mInflater.inflate(R.layout.adapter_city,null);
                    break;
            }
            hodler.name = (TextView) convertView.findViewById(R.id.tv_city);
            hodler.letter = (TextView) convertView.findViewById(R.id.tv_letter);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }

        if( type == TYPE_LOCATION ){
            hodler.letter.setVisibility(View.VISIBLE);
            // A missing city or empty name shows the locating view in place of the name.
            if(null == city || TextUtils.isEmpty(city.getName()) ){
                hodler.name.setVisibility(View.GONE);
                hodler.layoutLocation.setVisibility(View.VISIBLE);
            } else {
                hodler.name.setVisibility(View.VISIBLE);
                hodler.name.setText(city.getName());
                hodler.layoutLocation.setVisibility(View.GONE);
            }
        } else {
            hodler.name.setText(city.getName());
            // Hidden first so a recycled row loses its old header when this row starts no section.
            hodler.letter.setVisibility(View.GONE);
            String header = needShowLetter(position) ;
        	if (!TextUtils.isEmpty(header)){
                hodler.letter.setVisibility(View.VISIBLE);
                hodler.letter.setText(header);
            }
        }


        return convertView;
    }

    class ViewHodler {
        LinearLayout layoutLocation;
        TextView letter;
        TextView name;
    }
}
