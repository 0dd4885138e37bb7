/*
 * Shows the regions of one city as a list and returns the one the user taps to the caller. The
 * city arrives as a serializable extra; if its id is not positive, the city id is first looked up
 * by name through AreasApi, and the region request follows once a name match is found. Both
 * network callbacks post messages to DistrictHander, which switches between the progress layout
 * and the content layout and builds the list adapter. The city itself is inserted as the first row
 * and shown as a select-all entry. Tapping the title opens a city list for result, and the chosen
 * city restarts the whole load.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.AreasApi;
import com.bravanor.kazhu.net.json.City;
import com.bravanor.kazhu.net.json.CityID;
import com.bravanor.kazhu.net.json.CityRegions;
import com.bravanor.kazhu.util.CacheUtil;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.type.TypeReference;

public class RegionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView = null;
    private TextView mTvTitle = null;
    private RelativeLayout mLayoutContent;
    private LinearLayout mLayoutprogress;
    private ArrayAdapter<String> mRegoinAdapter = null;

    public static final String EXTRA_CITY = "city";
    /**
     * Filled by RegionCallback with mCity inserted at index 0, and getRegoinData builds the rows
     * in the same order, so list positions in onItemClick index straight into this list.
     */
    private List<City> mRegions = null;
    private List<String> mRegionsData = null;
    /**
     * The city whose regions are shown; CityIDCallback may set its id after a name lookup, and
     * onActivityResult may replace it with another city.
     */
    private City mCity = null;

    /**
     * What-codes for DistrictHander: a district refresh rebuilds the list, and a progress refresh
     * carries a Boolean in obj to show or hide the progress layout.
     */
    private static final int HANDLER_REFRESH_DISTRICT = 1;
    private static final int HANDLER_REFRESH_PROGRESS = 3;
    private static final int REUQEST_CHANGE_CITY = 0x1001;

    private DistrictHander mHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is preferred over the intent so that a city picked through onActivityResult
        // survives recreation.
        if (savedInstanceState != null) {
            mCity = (City) savedInstanceState.getSerializable(EXTRA_CITY);
        } else {
            mCity = (City) this.getIntent().getSerializableExtra(EXTRA_CITY);
        }

        mHandler = new DistrictHander();
        setContentView(R.layout.activity_district);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(EXTRA_CITY, mCity);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mCity = (City) savedInstanceState.getSerializable(EXTRA_CITY);
    }

    @Override
    protected void initViews() {

        mListView = (ListView) this.findViewById(R.id.listview_district);
        mListView.setOnItemClickListener(this);

        mLayoutprogress = (LinearLayout) this.findViewById(R.id.layout_progress);
        mLayoutprogress.setVisibility(View.GONE);

        mLayoutContent = (RelativeLayout) this.findViewById(R.id.layout_content);

        mTvTitle = (TextView) this.findViewById(R.id.tv_city);
        mTvTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent cityIntent = new Intent(mContext, CityListActivity.class);
                RegionActivity.this.startActivityForResult(cityIntent, REUQEST_CHANGE_CITY);
            }
        });
    }

    @Override
    protected void initData() {
        refreshCity();
    }

    private void refreshCity() {
        mTvTitle.setText(mCity.getName());

        long id = mCity.getId();

        // Sent through the handler, so the view change runs on the thread that created it in
        // onCreate, the same path the network callbacks use.
        mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, true).sendToTarget();

        // A non-positive id is treated as unknown, so the name is resolved first; CityIDCallback
        // then chains into the same region request as the else branch.
        if (mCity.getId() <= 0) {
            new AreasApi().getCityIdByName(mCity.getName(), new CityIDCallback());
        } else {
            new AreasApi().getRegionsByCityId(id, new RegionCallback());
        }
    }

    public void onCancel(View v) {
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

        Intent resultIntent = new Intent();

        // Row 0 is mCity itself, so its id matches and it is returned as a whole city; any other
        // row is marked as a non-city and linked to mCity as its parent before being returned.
        City region = mRegions.get(position);
        if (region.getId() != mCity.getId()) {
            region.setCity(false);
            region.setParentCity(mCity);
        }
        resultIntent.putExtra(EXTRA_CITY, mRegions.get(position));

        this.setResult(RESULT_OK, resultIntent);
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Other request codes and cancelled results are ignored, which leaves the current city and
        // list as they are.
        if (resultCode == RESULT_OK && requestCode == REUQEST_CHANGE_CITY) {
            mCity = (City) intent.getSerializableExtra(EXTRA_CITY);

            refreshCity();
        }
    }

    @SuppressLint("HandlerLeak")
    class DistrictHander extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Unknown what-codes fall through the switch and do nothing.
            switch (msg.what) {
                case HANDLER_REFRESH_DISTRICT:
                    mLayoutprogress.setVisibility(View.GONE);
                    mLayoutContent.setVisibility(View.VISIBLE);
                    mRegionsData = getRegoinData();
                    mRegoinAdapter = new ArrayAdapter<String>(mContext,
                            android.R.layout.simple_list_item_1, mRegionsData);
                    mListView.setAdapter(mRegoinAdapter);
                    break;
                case HANDLER_REFRESH_PROGRESS:
                    // The obj was autoboxed by obtainMessage(what, obj) from a boolean literal, so
                    // this unboxing cast matches every sender in this class.
                    boolean show = (Boolean) msg.obj;
                    L.d("progress:" + show);
                    if (show) {
                        mLayoutprogress.setVisibility(View.VISIBLE);
                        mLayoutContent.setVisibility(View.GONE);
                    } else {
                        mLayoutprogress.setVisibility(View.GONE);
                        mLayoutContent.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        };
    };

    /**
     * Builds display names in mRegions order, replacing the entry whose id equals the city's own
     * with the select-all string, e.g. [city, A, B] becomes [select all, A, B].
     */
    private List<String> getRegoinData() {
        List<String> datas = new ArrayList<String>(mRegions.size());

        for (City c : mRegions) {
            String name = c.getName();
            if (c.getId() == mCity.getId()) {
                name = getString(R.string.city_select_all);
            }
            datas.add(name);
        }

        return datas;
    }

    class RegionCallback extends ApiRequestImpl<CityRegions> {
        @Override
        public String getFromCache(String url, ApiParameters parameters) {
            return CacheUtil.getFromCache(url, parameters);
        }

        @Override
        public void saveToCache(String url, ApiParameters parameters, String content) {
            // The expiry is an absolute time: now plus 210 × 86,400,000 ms, about 18,144,000,000
            // ms ahead. DAY_IN_MILLIS is a long, so the product does not overflow.
            boolean ret = CacheUtil.saveToCache(url, parameters, content,
                    System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS * 210);

            if (ret != true) {
                L.e("save error");
            }
        };

        @Override
        public TypeReference<CityRegions> getTypeReference() {
            return new TypeReference<CityRegions>() {
                // empty
            };
        }

        @Override
        public void onSuccess(CityRegions response) {
            mRegions = response.getRegions();
            // The city is prepended so it appears as the first row; this needs getRegions to
            // return a list that can be modified.
            mRegions.add(0, mCity);

            // Hiding the progress before the list rebuild means the content layout is already
            // visible when the adapter is set, because the handler processes both messages in
            // order.
            mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false).sendToTarget();
            mHandler.obtainMessage(HANDLER_REFRESH_DISTRICT).sendToTarget();
        }

        @Override
        public void onFailed(String message) {

            mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false).sendToTarget();

            if (TextUtils.isEmpty(message)) {
                message = RegionActivity.this.getString(R.string.city_select_get_region_error);
            }
            Utils.showErrorDialog(mContext, mHandler, message);
        }
    }

    class CityIDCallback extends ApiRequestImpl<CityID> {
        @Override
        public String getFromCache(String url, ApiParameters parameters) {
            return CacheUtil.getFromCache(url, parameters);
        }

        @Override
        public void saveToCache(String url, ApiParameters parameters, String content) {
            // Unlike region responses, city-id responses are saved without an explicit expiry, so
            // whatever CacheUtil's three-argument overload applies is used.
            boolean ret = CacheUtil.saveToCache(url, parameters, content);

            if (ret != true) {
                L.e("save error");
            }
        };

        @Override
        public TypeReference<CityID> getTypeReference() {
            return new TypeReference<CityID>() {
                // empty
            };
        }

        @Override
        public void onSuccess(CityID response) {
            Map<String, City> cities = response.getCities();
            Set<String> keys = cities.keySet();
            Iterator<String> iterator = keys.iterator();
            // Keys are ignored, and the first city whose name equals mCity's name wins, so with
            // duplicate names the map's iteration order decides which one is used.
            while (iterator.hasNext()) {
                String key = iterator.next();

                City city = cities.get(key);
                if (mCity.getName().equals(city.getName())) {
                    // The resolved id is stored on mCity so getRegoinData and onItemClick can
                    // match it against the region ids, and so it is saved with the city in
                    // onSaveInstanceState.
                    mCity.setId(city.getId());
                    new AreasApi().getRegionsByCityId(city.getId(), new RegionCallback());

                    return;
                }
            }

            // Reached only when no city name matched, so the progress layout must be hidden here
            // as well, or it would stay visible.
            L.e("get city id error");

            mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false).sendToTarget();
            String message = RegionActivity.this.getString(R.string.city_select_get_region_error);
            Utils.showErrorDialog(mContext, mHandler, message);
        }

        @Override
        public void onFailed(String message) {

            mHandler.obtainMessage(HANDLER_REFRESH_PROGRESS, false).sendToTarget();

            if (TextUtils.isEmpty(message)) {
                message = RegionActivity.this.getString(R.string.city_select_get_region_error);
            }
            Utils.showErrorDialog(mContext, mHandler, message);
        }
    }
}
