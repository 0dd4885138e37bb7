/*
 * Lists routes from UserApi.getUserRoute with offset paging. The first page is requested with
 * startcount 0, and each pull from the list end asks for more, starting at the number of routes
 * already held. Only one request callback is kept in mCallback; starting a new request first calls
 * stop() on the old one. Callbacks store results in routeList and post to RouteHandler, which
 * binds the adapter and the empty view on the handler's thread.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.RouteListAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.GetRoutes;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class MyRouteActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final int HANDLER_SYNC_PROGRESS = 2;
	private static final int HANDLER_REFRESH = 1;
	private ImageButton mBtnCancel = null;
	private PullToRefreshListView listview;
	private RouteListAdapter mAdapter = null;
	private LinearLayout mLayoutnoRoute, mLayoutprogress;
	/**
	 * Null until the first success; later pages are appended to this same list.
	 */
	private List<GetRoutes.Route> routeList;
	private RouteHandler mHandler = null;

	/**
	 * Offset sent with the request as a decimal string; onSuccess reads it to decide between
	 * replacing and appending.
	 */
	private int startcount = 0;
	private GetUserRoutersCallback mCallback = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new RouteHandler();
		setContentView(R.layout.activity_my_route);
	}

	@Override
	public void initViews() {
		mBtnCancel = (ImageButton) findViewById(R.id.btn_left);
		mBtnCancel.setOnClickListener(this);
		listview = (PullToRefreshListView) findViewById(R.id.route_listview);
		// Only pulling up from the list end is enabled, so onPullDownToRefresh has nothing to do.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listview.setOnRefreshListener(this);
		mLayoutnoRoute = (LinearLayout) findViewById(R.id.ll_noroute);
		mLayoutprogress = (LinearLayout) findViewById(R.id.layout_progress);
		mLayoutprogress.setVisibility(View.GONE);

	}

	@Override
	protected void initData() {
		// Reset to 0 so the response replaces routeList rather than extending it.
		startcount = 0;
		getRoutes();

	}

	private void getRoutes() {
		mHandler.obtainMessage(HANDLER_SYNC_PROGRESS, true).sendToTarget();
		// Stops the previous callback before replacing it, so at most one is held.
		if (mCallback != null) {
			mCallback.stop();
			mCallback = null;
		}
		mCallback = new GetUserRoutersCallback();
		new UserApi().getUserRoute(startcount + "", "", mCallback);

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	class RouteHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH:

				if (mAdapter == null) {

					mAdapter = new RouteListAdapter(mContext, routeList);

				} else {

					mAdapter.setRoutes(routeList);
				}
				// The adapter is set again on each refresh, so one created on the first response
				// gets attached.
				listview.setAdapter(mAdapter);
				listview.onRefreshComplete();
				if (routeList.size() == 0) {
					mLayoutnoRoute.setVisibility(View.VISIBLE);

				} else {
					mLayoutnoRoute.setVisibility(View.GONE);

				}
				break;

			case HANDLER_SYNC_PROGRESS: {
				boolean show = (Boolean) msg.obj;
				L.d("progress:" + show);
				if (show) {

					mLayoutprogress.setVisibility(View.VISIBLE);
				} else {
					mLayoutprogress.setVisibility(View.GONE);
				}
			}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_tab_canuse:
			// Nothing is refetched; the adapter is only notified and the empty view is matched to
			// routeList.
			TCAgent.onEvent(this, "计算页", "我的行程");

			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			if (routeList.size() > 0) {
				mLayoutnoRoute.setVisibility(View.GONE);
			} else {
				mLayoutnoRoute.setVisibility(View.VISIBLE);
			}

			break;
		}
	}

	class GetUserRoutersCallback extends ApiRequestImpl<GetRoutes> {

		@Override
		public TypeReference<GetRoutes> getTypeReference() {
			return new TypeReference<GetRoutes>() {
			};
		}

		@Override
		public void onSuccess(GetRoutes response) {
			mHandler.obtainMessage(HANDLER_SYNC_PROGRESS, false).sendToTarget();
			// Example: with 20 routes held, a pull sets startcount to 20, so this page is appended
			// and the list grows to 20 plus the page size.
			if (startcount == 0) {
				routeList = response.getRoutes();
			} else {
				routeList.addAll(response.getRoutes());
			}
			mHandler.sendEmptyMessage(HANDLER_REFRESH);
		}

		@Override
		public void onFailed(String message) {
			// A failed page ends the pull too, so the list can be pulled again.
			mHandler.post(new Runnable() {
				public void run() {
					listview.onRefreshComplete();
				}
			});
			mHandler.obtainMessage(HANDLER_SYNC_PROGRESS, false).sendToTarget();
			if (TextUtils.isEmpty(message)) {
				message = "获取行程失败";
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Hides the empty view while the next page loads.
		mLayoutnoRoute.setVisibility(View.GONE);
		// The offset equals the count already loaded, or 0 when nothing has loaded yet, and an
		// offset of 0 makes onSuccess replace the list.
		startcount = routeList == null ? 0 : routeList.size();
		if (mCallback != null) {
			mCallback.stop();
			mCallback = null;
		}
		mCallback = new GetUserRoutersCallback();
		new UserApi().getUserRoute(startcount + "", "", mCallback);

	}

}
