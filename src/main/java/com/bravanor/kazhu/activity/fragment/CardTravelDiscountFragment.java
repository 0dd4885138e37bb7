/*
 * Shows a pull-to-refresh list of card-discount products fetched from ProductApi, and opens a
 * product's details or the order list on tap. Three triggers start the same getProducts request:
 * first view creation, the refresh button and a pull-down. Each callback stores the result in the
 * shared products field and then posts messages to CardTravelHandler, which is the only place that
 * touches the views. The handler toggles the inline progress layout, builds or refreshes the
 * adapter and ends the pull animation. Users in experience login get a notice instead of
 * navigation.
 */
package com.bravanor.kazhu.activity.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.OrderListActivity;
import com.bravanor.kazhu.activity.ProductDetailsActivity;
import com.bravanor.kazhu.activity.adapter.ProductAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.ProductApi;
import com.bravanor.kazhu.net.json.GetProducts;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.codehaus.jackson.type.TypeReference;

/**
 * 卡优惠商品页
 */

public class CardTravelDiscountFragment extends BaseFragment implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Message codes for CardTravelHandler. HANDLER_GET_PRODUCTS_PROGRESS messages must carry a
	 * Boolean in obj, because handleMessage unboxes it directly.
	 */
	private static final int HANDLER_REFRESH_LISTVIEW = 1;
	private static final int HANDLER_GET_PRODUCTS_PROGRESS = 2;
	private PullToRefreshListView listview;
	private ImageButton refresh;
	private Button myOrder;
	private CardTravelHandler mHandler;
	/**
	 * Holds the last list received. It is replaced as a whole on each success and kept on failure,
	 * so the screen goes on showing the earlier products.
	 */
	private ArrayList<GetProducts.Product> products;
	private GetProducts.Product mProduct;
	/**
	 * Created only once a non-empty list first arrives, then kept for the life of the fragment
	 * instance, including across view recreation.
	 */
	private ProductAdapter mAdapter = null;
	private ProgressDialog dialog;
	private LinearLayout layoutProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before onCreateView, because initdata posts to it. products
		// starts empty so the handler's size() check has a list even if the first request fails.
		mHandler = new CardTravelHandler();
		products = new ArrayList<GetProducts.Product>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cardtraveldiscount, null);
		myOrder = (Button) view.findViewById(R.id.btn_myorder);
		myOrder.setOnClickListener(this);
		refresh = (ImageButton) view.findViewById(R.id.btn_refresh);
		refresh.setOnClickListener(this);
		listview = (PullToRefreshListView) view.findViewById(R.id.listview);

		listview.setOnRefreshListener(this);
		listview.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		// When the view is rebuilt while the fragment instance survives, the old adapter is
		// reattached so the earlier list shows at once.
		if (mAdapter != null) {
			listview.setAdapter(mAdapter);
		}
		listview.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (LoginActivity.isExperienceLogin) {
							showExperienceText();
						} else {
							// the pull-to-refresh header occupies position 0
							mProduct = mAdapter
									.getItem(position - 1);
							Intent intent = new Intent(mContext,
									ProductDetailsActivity.class);
							intent.putExtra("product", mProduct);
							startActivity(intent);
						}
					}
				});
		// initdata runs after layoutProgress is bound, because the progress message it posts is
		// handled against that field.
		layoutProgress = (LinearLayout) view.findViewById(R.id.layout_progress);
		initdata();
		return view;
	}

	/**
	 * The first load shows the inline progress layout rather than a dialog.
	 */
	private void initdata() {
		mHandler.obtainMessage(HANDLER_GET_PRODUCTS_PROGRESS, true).sendToTarget();
		ProductApi mProductApi = new ProductApi();
		mProductApi.getProducts(new getProductCallback());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_refresh:
			// Only this path assigns dialog. On initial and pull-down loads the callbacks dismiss
			// whatever the field still holds, which is null or an earlier dialog.
			dialog = ProgressUtils.showProgressDialog(mContext, "正在刷新请稍候...", false);
			ProductApi mProductApi = new ProductApi();
			mProductApi.getProducts(new getProductCallback());
			break;
		case R.id.btn_myorder:
			if (LoginActivity.isExperienceLogin) {
				showExperienceText();
			} else {
				Intent intent = new Intent(mContext, OrderListActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	class getProductCallback extends ApiRequestImpl<GetProducts> {

		@Override
		public TypeReference<GetProducts> getTypeReference() {
			return new TypeReference<GetProducts>() {
			};
		}

		@Override
		public void onSuccess(GetProducts result) {
			ProgressUtils.dismissProgressDialog(dialog);
			// The cast needs getProducts() to return an ArrayList at runtime; any other List type
			// would throw ClassCastException here.
			products = (ArrayList<GetProducts.Product>) result.getProducts();
			mHandler.obtainMessage(HANDLER_GET_PRODUCTS_PROGRESS, false).sendToTarget();
			mHandler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
		}

		@Override
		public void onFailed(String msg) {
			ProgressUtils.dismissProgressDialog(dialog);
			// On failure the previous list is kept. It is only replaced by an empty one if it was
			// never set.
			if (products == null) {
				products = new ArrayList<GetProducts.Product>();
			}
			// The refresh message is still sent on failure so that the pending onRefreshComplete
			// runs and the pull header closes.
			mHandler.sendEmptyMessage(HANDLER_REFRESH_LISTVIEW);
			mHandler.obtainMessage(HANDLER_GET_PRODUCTS_PROGRESS, false).sendToTarget();
			if (TextUtils.isEmpty(msg)) {
				msg = "刷新商品信息失败";
			}
			Utils.showErrorDialog(mContext, mHandler, msg);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		ProductApi mProductApi = new ProductApi();
		mProductApi.getProducts(new getProductCallback());
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@SuppressLint("HandlerLeak")
	class CardTravelHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_LISTVIEW:
				// An empty result changes nothing here. For example, if the first load returns 0
				// products, no adapter is created and the list stays blank, while a later empty
				// result leaves the old items on screen.
				if (products.size() > 0) {
					if (mAdapter == null) {
						mAdapter = new ProductAdapter(mContext, products,
								mImageLoader);
						listview.setAdapter(mAdapter);
					} else {
						mAdapter.setProducts(products);
					}
				}
				// The call is posted 500 ms later for every refresh message, including button and
				// initial loads where no pull is in progress.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						listview.onRefreshComplete();
					}
				}, 500);
				break;
			case HANDLER_GET_PRODUCTS_PROGRESS:
				boolean progress = (Boolean) msg.obj;
				L.d("progress:"+progress);
				if (progress) {
					layoutProgress.setVisibility(View.VISIBLE);
				}else{
					layoutProgress.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the analytics start and end calls pair
		// up.
		TCAgent.onPageStart(getActivity(), "卡优惠商品页");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "卡优惠商品页");
	}
}
