/*
 * Shows the splash screen, optionally fades to a cached startup image, and then routes the user
 * on. After two seconds antoLogin chooses the wizard when the stored version differs from the
 * app's version, the login screen when no usable credentials are stored, and otherwise an
 * automatic login. The image is used only when a load URL is stored and its download is marked
 * finished. The file is named by the MD5 of that URL and kept either in the app data directory or
 * in a KaZhu folder on external storage. On login success, AuthCallback writes bound third-party
 * accounts through ThirdLoginDao and copies user fields into PreferenceManager. It may restart the
 * image download, and then onLoginSuccess opens the guide or the main screen.
 */
package com.bravanor.kazhu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.baidu.android.pushservice.PushManager;
import com.bravanor.kazhu.CityListData;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.db.dao.ThirdLoginDao;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.AuthApi;
import com.bravanor.kazhu.net.json.NewAuthUser;
import com.bravanor.kazhu.util.StringUtil;
import com.bravanor.kazhu.util.Utils;

import java.io.File;

import org.codehaus.jackson.type.TypeReference;

public class SplashActivity extends BaseActivity {

	// 启动时的广告
	private RelativeLayout splash_relative;
	/**
	 * Chained fades: the end of alphaout swaps in the cached image and starts alphain, and the end
	 * of alphain calls antoLogin.
	 */
	Animation alphain, alphaout;
	/**
	 * Set to true only when login fails with error code -14. Nothing in this class resets it.
	 */
	public static boolean isError = false;

	/**
	 * First and second bound platforms from the latest login response.
	 */
	private NewAuthUser.BindPlatform mplat1;
	private NewAuthUser.BindPlatform mplat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		alphain = AnimationUtils.loadAnimation(mContext,
				R.anim.hundradalphafirstpage);
		alphaout = AnimationUtils.loadAnimation(mContext,
				R.anim.zeroalphafirstpage);
		setContentView(R.layout.activity_splash);

		splash_relative = (RelativeLayout) findViewById(R.id.splash_relative);

		CityListData cityListData = new CityListData();
		cityListData.prepareData();

		if (PreferenceManager.getLoadUrl() != null
				&& PreferenceManager.getSaveImageFinish()) {
			File file = null;
			// Without mounted external storage, the image is looked for in the app's private data
			// directory under the same MD5-derived name.
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {// 手机没有SD卡
				file = new File("/data/data/com.bravanor.kazhu/"
						+ StringUtil.getMD5(PreferenceManager.getLoadUrl()
								.getBytes()));
			} else {
				file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/KaZhu" + "/"
						+ StringUtil.getMD5(PreferenceManager.getLoadUrl().getBytes()));
			}
			if (file.exists()) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, which halves
				// the bitmap's memory.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				final Bitmap bmp = BitmapFactory.decodeFile(file.getPath(), opt);

				// The listeners below are attached right after this post, well before the 2000 ms
				// delay ends, so they are in place when the fade-out starts.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						splash_relative.startAnimation(alphaout);
					}
				}, 2000);

				alphaout
				.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					// The background is swapped while the view is faded out, so the image appears
					// through the fade-in.
					public void onAnimationEnd(Animation animation) {
						splash_relative
						.setBackgroundDrawable(new BitmapDrawable(
								bmp));
						splash_relative.startAnimation(alphain);
					}
				});
				alphain
				.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						antoLogin();
					}
				});
			} else {
				antoLogin();
			}
		} else {
			antoLogin();
		}

		if (PreferenceManager.getLoadUrl() != null
				&& !PreferenceManager.getLoadUrl().equals("")
				&& PreferenceManager.getSaveImageFinish()) {

		}
	}

	private void antoLogin() {
		long enterTime = System.currentTimeMillis();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				long hahatime = System.currentTimeMillis();
				// WizzardActivity saves the current version code, so the wizard appears once per
				// app version.
				if (PreferenceManager.getVersion() != Utils.getVerCode()) {
					Intent intent = new Intent(mContext, WizzardActivity.class);
					startActivity(intent);
				} else {
					// The stored token is cleared before routing, so only a fresh login response
					// puts a token back.
					PreferenceManager.setToken("");
					// Routes to manual login when the name or password is empty, or when the name
					// is the trial-account name "体验账号".
					if ("".equals(PreferenceManager.getLoginName()) || "".equals(PreferenceManager.getLoginPassword())
							|| "体验账号".equals(PreferenceManager.getLoginName())) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								Intent intent = new Intent(mContext,
										LoginActivity.class);
								startActivity(intent);
								finish();
							}
						}, 100);
					} else {
						// The "userlogin" type makes onSuccess keep the stored password instead of
						// overwriting it from the response.
						new AuthApi().UserLogin(PreferenceManager.getLoginName(),
								PreferenceManager.getLoginPassword(), "general", "Android",
								PreferenceManager.getKy_app_id(), new AuthCallback("userlogin"));
					}
				}
			}
		}, 2000);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Push starts only when enabled, using the "api_key" application meta-data. A first login goes
	 * to GuideActivity, and any other login goes to the main screen with "isfirstkabao" set. The
	 * splash is finished in both cases.
	 */
	private void onLoginSuccess() {
		if (PreferenceManager.isOpenPush()) {
			PushManager.startWork(getApplicationContext(),
					0,
					Utils.getApplicationMeta("api_key").toString());
		}

		if (PreferenceManager.isFirstLogin()) {
			Intent intent = new Intent(mContext, GuideActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, KazhuActivity.class);
			intent.putExtra("isfirstkabao", true);
			startActivity(intent);
		}
		finish();
	}

	class AuthCallback extends ApiRequestImpl<NewAuthUser> {

		private String type = null;

		public AuthCallback(String type){
			this.type = type;
		}

		@Override
		public TypeReference<NewAuthUser> getTypeReference() {

			return new TypeReference<NewAuthUser>() {
			};
		}

		@Override
		public void onSuccess(NewAuthUser response) {

			// updateThirdLogin takes the user id plus two groups of five fields: platform, token,
			// expiry, nickname and open id. "qq_connect" goes in the first group and another
			// platform in the second. With zero platforms both groups are blank, and with more
			// than two no update is made.
			int platformsize = response.getBindPlatforms().size();
			if (0==platformsize) {
				ThirdLoginDao.updateThirdLogin((int)response.getId(), "", "", "", "", "", "", "", "", "", "");
			} else if (1==platformsize) {
				mplat = response.getBindPlatforms().get(0);
				if (mplat.getPlatform().equals("qq_connect")){
					ThirdLoginDao.updateThirdLogin((int)response.getId(),
							mplat.getPlatform(),
							mplat.getAccesstoken(),
							mplat.getExpire_in(), 
							mplat.getNickname(),
							mplat.getOpen_id(),
							"",
							"",
							"",
							"",
							"");
				} else {
					ThirdLoginDao.updateThirdLogin((int)response.getId(),
							"",
							"",
							"", 
							"",
							"",
							mplat.getPlatform(),
							mplat.getAccesstoken(),
							mplat.getExpire_in(),
							mplat.getNickname(),
							mplat.getOpen_id()
							);
				}
			} else if (2==platformsize) {
				mplat = response.getBindPlatforms().get(0);
				mplat1 = response.getBindPlatforms().get(1);
				// If the first entry is not "qq_connect", the two entries are swapped, so the
				// second entry fills the first group.
				if (mplat.getPlatform().equals("qq_connect")) {
					ThirdLoginDao.updateThirdLogin((int)response.getId(),
							mplat.getPlatform(),
							mplat.getAccesstoken(),
							mplat.getExpire_in(), 
							mplat.getNickname(),
							mplat.getOpen_id(),
							mplat1.getPlatform(),
							mplat1.getAccesstoken(),
							mplat1.getExpire_in(),
							mplat1.getNickname(),
							mplat1.getOpen_id()
							);
				} else {
					ThirdLoginDao.updateThirdLogin((int)response.getId(),
							mplat1.getPlatform(),
							mplat1.getAccesstoken(),
							mplat1.getExpire_in(), 
							mplat1.getNickname(),
							mplat1.getOpen_id(),
							mplat.getPlatform(),
							mplat.getAccesstoken(),
							mplat.getExpire_in(),
							mplat.getNickname(),
							mplat.getOpen_id()
							);
				}
			}

			PreferenceManager.setUid((int) response.getId());
			PreferenceManager.setToken(response.getToken());
			PreferenceManager.setTokenExpiry(response.getExpire());
			PreferenceManager.setLoginName(response.getName());
			if(!type.equals("userlogin")){
				PreferenceManager.setLoginPassword(response.getPassword());
			}
			// Empty or missing values leave the stored ky_app_id and encryption key unchanged.
			if (response.getKy_app_id() != null
					&& !response.getKy_app_id().equals("")) {
				PreferenceManager.setKy_app_id(response.getKy_app_id());
			}
			if (response.getEncryption_key() != null
					&& !response.getEncryption_key().equals("")) {
				PreferenceManager.setEncryption_key(response.getEncryption_key());
			}
			// The download service starts when the URL differs from the stored one, or when it is
			// the same but its download never finished. The finish flag is cleared first, so the
			// splash skips the image until the download is done.
			if (response.getUrl() != null && !response.getUrl().equals("")) {
				if (response.getUrl().equals(PreferenceManager.getLoadUrl())) {
					if (!PreferenceManager.getSaveImageFinish()) {
						PreferenceManager.setSaveImageFinish(false);
						PreferenceManager.setLoadUrl(response.getUrl());

						Intent intent = new Intent();
						intent.setAction("com.bravanor.kazhu.service.DOWNIMAGESERVICE");
						intent.setPackage(getPackageName());
						startService(intent);
					}
				} else {
					PreferenceManager.setSaveImageFinish(false);
					PreferenceManager.setLoadUrl(response.getUrl());

					Intent intent = new Intent();
					intent.setAction("com.bravanor.kazhu.service.DOWNIMAGESERVICE");
					intent.setPackage(getPackageName());
					startService(intent);
				}
			}
			PreferenceManager.setLoginDisplayName(response.getDisplayName());
			PreferenceManager.setLoginIconUrl(response.getIconUrl());
			PreferenceManager.setLoginCoinAmount(response.getCoinAmount());
			PreferenceManager.setCouponAmount(response.getCouponAmount());
			PreferenceManager.setLoginID(response.getLogin_id());

			String isshow = response.getImportShow();
			// Only "N" hides the import option. A null or any other value shows it.
			if ("N".equals(isshow)) {
				PreferenceManager.setImportShow(false);
			} else {
				PreferenceManager.setImportShow(true);
			}
			showToast("欢迎回来！");
			onLoginSuccess();
		}

		@Override
		public void onFailed(int errorCode, String message) {
			// Error -14 marks isError and shows the server's message before the base handling
			// runs.
			if (errorCode == -14) {
				isError = true;
				showToast(message);
			}
			super.onFailed(errorCode, message);
		}

		@Override
		public void onFailed(String message) {
			// A failed login clears ky_app_id, resets the card package import flag and sends the
			// user to the login screen.
			PreferenceManager.setKy_app_id("");
			CardPackageFragment.importshow = false;
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
			finish();
		}

	}

}
