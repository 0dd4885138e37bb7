/*
 * Opens a page in a WebView and runs a server-supplied list of JavaScript steps to log in to a
 * card account automatically. onCreate reads the JsLogin extra, clears cookies, shows a cancelable
 * progress dialog and loads its URL. Each onPageFinished schedules the next script through
 * mHandler after its wait time, filling in the decrypted card password where the script asks for
 * it. The dialog closes once every script has been scheduled. onDestroy cancels pending scripts
 * and wipes the cookies, cache files and WebView databases.
 */
package com.bravanor.kazhu.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CacheManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.json.JsLogin;
import com.bravanor.kazhu.net.json.JsLogin.SingleJs;
import com.bravanor.kazhu.util.AES;

import java.io.File;
import java.util.List;

public class CardDetailWebViewActivity extends BaseActivity {

	private WebView webView;

	private ProgressBar progressBar;

	private JsLogin jsLogin;

	private List<SingleJs> jss;

	private Handler mHandler;

	private ProgressDialog progress;
	/**
	 * Index of the next script in jss; it moves forward by one per finished page load, so one
	 * script is scheduled per page.
	 */
	int count = 0;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view);
		webView = (WebView) findViewById(R.id.webwiew);
		progressBar = (ProgressBar) findViewById(R.id.webview_progress);
		jsLogin = (JsLogin) getIntent().getSerializableExtra("JsLogin");
		progress = new ProgressDialog(this.mContext);
		progress.setMessage("自动登录中···");
		progress.setCancelable(true);
		progress.show();
		clearCookies(mContext);
		mHandler = new Handler();
		// Without a JsLogin extra nothing loads, and the dialog stays until the user cancels it.
		if (jsLogin != null) {
			jss = jsLogin.getJss();
			initWebView(jsLogin.getUrl());
		}
	}

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			// Drops any delayed login scripts so none run against a destroyed WebView.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		// Deletes the WebView cache files, its databases and cookies so no login session outlives
		// the screen.
		File file = CacheManager.getCacheFileBaseDir();
		if (file != null && file.exists() && file.isDirectory()) {
			for (File item : file.listFiles()) {
				item.delete();
			}
			file.delete();
		}
		mContext.deleteDatabase("webview.db");
		mContext.deleteDatabase("webviewCache.db");
		clearCookies(mContext);
		if (webView != null) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			webView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Returns null for an index past the end or when no script list was given.
	 */
	private JsLogin.SingleJs getJs(int index) {
		SingleJs sj = null;
		if (jss != null && index < jss.size()) {
			sj = jss.get(index);
		}
		return sj;
	}

	public void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	private void initWebView(String url) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 是否可以缩放，默认false
		webSettings.setSupportZoom(true);
		// 设置是否使用其内置的变焦机制，该机制结合屏幕缩放控件使用，默认是false，不使用内置变焦机制。
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
	    webSettings.setDomStorageEnabled(true);
		// 不使用缓存，只从网络获取数据
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.requestFocus();
		// 清除浏览过的记录,包括清除历史记录和访问的链接
		webView.clearHistory();
		// 清除缓存,true:连接内存和本地的内容都清除,false:只清除内存的缓存
		webView.clearCache(true);
		// 水平滚动条是否显示
		webView.setHorizontalScrollBarEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this WebView so the login sequence keeps its page events.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("javascriptjavascript", url);
				int size = jss.size();
				if (count < size) {
					final SingleJs js = getJs(count);
					if (js != null) {
						// 按服务端给的等待秒数依次执行自动登录脚本
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								String aJs = null;
								// The ${card_password} placeholder is replaced by the card
								// password, decrypted with the stored encryption key just before
								// the script runs.
								if (js.getJs().contains("${card_password}")) {
									aJs = js.getJs().replace(
											"${card_password}",
											AES.decryptString(jsLogin
													.getCard_password(),
													PreferenceManager
															.getEncryption_key()));
								} else {
									aJs = js.getJs();
								}
								webView.loadUrl("javascript:" + aJs);
								Log.i("javascriptjavascript", js.getJs()
										+ "--"
										+ count
										+ "--"
										+ js.getWait_time());
							}
						}, Integer.parseInt(js.getWait_time() + "000"));
					}
					count++;
				}

				// Closes the dialog once count reaches the number of scripts, which is when the
				// last one has been scheduled, not when it has run.
				if (count == size) {
					progress.dismiss();
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels that load instead of continuing.
				handler.cancel();
			}

		});
		webView.loadUrl(url);
	}


}
