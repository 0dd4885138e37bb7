/*
 * Shows a product's detail page in a WebView and controls its buy button from the product's stock.
 * Stock is fetched when the screen opens and again on each buy tap. ProductStockCallback turns the
 * response into a message for ProductHandler, which enables or disables the button. After a buy
 * tap, the handler also opens PayActivity or reports that the product is sold out. The static
 * mActivities list lets back and cancel finish every activity recorded in it at once.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.ProductApi;
import com.bravanor.kazhu.net.json.GetProductStock;
import com.bravanor.kazhu.net.json.GetProducts;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class ProductDetailsActivity extends BaseActivity {

	public static final int HANDER_REFRESH = 1;
	public static final int HANDER_GETSTOCK_FAIL = 2;
	public static final String EXTRA_PRODUCT_ID = "productid";
	public static final String EXTRA_PRODUCT_NAME = "productname";
	public static final String EXTRA_PRODUCT_PRICE = "productprice";
	public static final String EXTRA_PRODUCT = "product";
	public static final String EXTRA_PRODUCT_MIN = "minimum";
	public static final String EXTRA_PRODUCT_MAX = "maximum";
	private GetProducts.Product mProduct = null;
	private String url = "";
	private WebView mWebView = null;
	private ProductHandler mHandler = null;
	private int stock = 0;
	private Button btnTele, btnCancel, btnBuy;
	private ProgressBar progressBar;
	private LinearLayout lltele;
	private LinearLayout mLayoutprogress;
	/**
	 * This list is replaced in every onCreate, so it starts holding only the newest instance.
	 */
	public static List<Activity> mActivities;
	private boolean isClick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state wins over the launching intent, so the product survives recreation.
		if (savedInstanceState != null) {
			mProduct = (GetProducts.Product) savedInstanceState
					.getSerializable(EXTRA_PRODUCT);
		} else {
			mProduct = (GetProducts.Product) getIntent().getSerializableExtra(EXTRA_PRODUCT);
		}
		mHandler = new ProductHandler();

		setContentView(R.layout.activity_productdetails);
		mActivities = new ArrayList<Activity>();
		mActivities.add(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putSerializable(EXTRA_PRODUCT, mProduct);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		mProduct = (GetProducts.Product) savedInstanceState.getSerializable(EXTRA_PRODUCT);
	}
	
	@Override
	public void onBackPressed() {
		// The back key walks the web history first. Only at its start does it finish all tracked
		// activities.
		if (!mWebView.canGoBack()) {
			for (int i = 0; i < mActivities.size(); i++) {
				if (mActivities.get(i) != null) {
					mActivities.get(i).finish();
				}
			}
			mActivities.clear();
			super.onBackPressed();
			return;
		}
		mWebView.goBack();
	}

	@Override
	protected void initViews() {
		mWebView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.webview_progress);

		lltele = (LinearLayout) findViewById(R.id.ll_tele);
		btnTele = (Button) findViewById(R.id.btn_phone);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnBuy = (Button) findViewById(R.id.btn_buy);
		
		mLayoutprogress = (LinearLayout) findViewById(R.id.layout_progress);
		mLayoutprogress.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		getProductStock();
		// The page is loaded only for a product whose detail URL is not empty.
		if (mProduct != null
				&& !"".equals(mProduct.getDetail_url())) {
			url = mProduct.getDetail_url();
			initWebView(mProduct.getDetail_url());
		}

	}

	private void getProductStock() {		
		new ProductApi().getProductStock(String.valueOf(mProduct.getId()),
				new ProductStockCallback());
	}

	class ProductStockCallback extends ApiRequestImpl<GetProductStock> {

		@Override
		public TypeReference<GetProductStock> getTypeReference() {
			return new TypeReference<GetProductStock>() {
			};
		}

		@Override
		public void onSuccess(final GetProductStock response) {
			// A null count leaves the previous stock value in place. A non-null count must parse
			// as an integer.
			if (null != response.getNum()) {
				stock = Integer.parseInt(response.getNum());
			}

			mHandler.sendEmptyMessage(HANDER_REFRESH);

		}

		@Override
		public void onFailed(final String message) {
			mHandler.sendEmptyMessage(HANDER_GETSTOCK_FAIL);
		}

	}

	@Override
	protected void onDestroy() {
		if (mActivities != null) {
			mActivities.remove(this);
		}
		if (mWebView != null) {
			// The WebView is hidden, emptied and destroyed before super.onDestroy.
			mWebView.setVisibility(View.GONE);
			mWebView.removeAllViews();
			mWebView.destroy();
		}

		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		mWebView.requestFocus();
		mWebView.setHorizontalScrollBarEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The page is hidden until loading reaches 100, and the progress bar is shown in
				// its place.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.GONE);
				}
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL keeps every link inside this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {

			}

		});

		mWebView.loadUrl(url);
	}

	@SuppressLint("HandlerLeak")
	class ProductHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDER_REFRESH:
				// The button stays visible in both stock states. isClick decides whether this
				// refresh also acts on a user's buy tap.
				if (stock > 0) {
					btnBuy.setClickable(true);
					btnBuy.setVisibility(View.VISIBLE);
					btnBuy.setBackgroundColor(getResources().getColor(
							R.color.orange));
					if (isClick) {
						Intent payintent = new Intent(mContext,
								PayActivity.class);
						payintent.putExtra(EXTRA_PRODUCT_ID, mProduct.getId());
						payintent.putExtra(EXTRA_PRODUCT_NAME,
								mProduct.getName());
						payintent.putExtra(EXTRA_PRODUCT_PRICE,
								mProduct.getPrice());
						payintent.putExtra(EXTRA_PRODUCT_MAX,
								Integer.parseInt(mProduct.getMaximum()));
						payintent.putExtra(EXTRA_PRODUCT_MIN,
								Integer.parseInt(mProduct.getMinimum()));
						startActivity(payintent);
						isClick = false;
					}

				} else {
					if (isClick) {
						// The sold-out toast appears only after a buy tap. The automatic fetch on
						// open just greys out the button.
						showToast("该商品已售完");
						isClick = false;
					}
					btnBuy.setVisibility(View.VISIBLE);
					btnBuy.setBackgroundColor(getResources().getColor(
							R.color.gray));
					btnBuy.setClickable(false);
					btnBuy.setText("已售完");
				}
				break;
			case HANDER_GETSTOCK_FAIL:
				btnBuy.setClickable(false);
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				btnBuy.setVisibility(View.INVISIBLE);
				break;
			}
		}
	}

	public void onRefresh(View v) {
		mWebView.reload();
	}

	public void onPhone(View v) {
		if (!mProduct.getTel().equals("")) {
			// ACTION_CALL dials the number directly rather than opening the dialer.
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + mProduct.getTel()));
			startActivity(callIntent);
		} else {
			showToast("暂无电话");
		}
	}

	public void onCall(View view) {
		if (!mProduct.getTel().equals("")) {
			// The button shows the number only when one exists, but the panel opens either way.
			btnTele.setText("拨打电话: " + mProduct.getTel());
		}
		lltele.setVisibility(View.VISIBLE);

	}

	public void onHide(View v) {
		lltele.setVisibility(View.GONE);
	}

	public void onBuy(View v) {
		getProductStock();
		// The stock result is handled by ProductHandler as a message after this method returns, so
		// isClick is already true when the handler checks it.
		isClick = true;
	}

	public void onCancel(View v) {
		// Finishes every tracked activity, this one included, and empties the list.
		for (int i = 0; i < mActivities.size(); i++) {
			if (mActivities.get(i) != null) {
				mActivities.get(i).finish();
			}
		}
		mActivities.clear();
	}
}
