/*
 * Opens the intent's URL in a WebView with JavaScript, DOM storage and zoom turned on. Navigation
 * stays inside the view, and a bar above it shows the load progress.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bravanor.kazhu.R;

/**
 * Shows the page whose url is the starting intent's data. Links open in the same view and the
 * back key walks back through its history before it leaves.
 */
public class WebViewActivity extends BaseActivity {

	private WebView mWebView = null;
	private ProgressBar mProgressBar = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initViews() {
		mProgressBar = (ProgressBar) findViewById(R.id.webview_progress);
		mWebView = (WebView) findViewById(R.id.webwiew);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// The bar is visible while a page loads and hides once progress reaches 100.
				mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Loading the URL here and returning true keeps link clicks inside this view
				// instead of handing them to another app.
				return true;
			}
		});
	}

	@Override
	protected void initData() {
		// Without data in the intent, nothing is loaded and the view stays blank.
		if (getIntent().getData() != null) {
			mWebView.loadUrl(getIntent().getData().toString());
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the WebView when the activity ends.
		mWebView.destroy();
		super.onDestroy();
	}
}
