/*
 * Holds process-wide state for the app: a static reference to itself, the last known network type,
 * the name of the current screen, and lazily built image-loading and sharing clients. onCreate
 * must run before getContext returns anything but null. It prepares external storage, reads the
 * network state, registers a connectivity receiver and registers the chat sharing client, then
 * installs the crash handler and the analytics agent. refreshNetState can be called again later to
 * update mNetState. The getDisplayImageOptions overloads build image options with optional
 * placeholders and rounded corners.
 */
package com.bravanor.kazhu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.receiver.NetStateReceive;
import com.bravanor.kazhu.util.CrashHandler;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ShapeUtil;
import com.bravanor.kazhu.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

public class KaZhuApplication extends Application {
    public static final String ACTION_PUSH = "com.baidu.android.pushservice.action.RECEIVE";
    /**
     * Set once in onCreate and null before that, so static callers must not run earlier.
     */
    private static KaZhuApplication mApplication;

    private NetStateReceive mNetStateReceive = null;
    /**
     * Stays UNKNOWN until refreshNetState runs in init; NONET means there is no active network at
     * all.
     */
    private NetState mNetState = NetState.UNKNOWN;

    private String mCurrentActivity = null;
    // Create a ImageLoader instance and configuration
    protected ImageLoader mImageLoader = null;
    /**
     * Replaced on every getIWeiboShareAPI call, because each client is bound to the activity
     * passed in.
     */
    private IWeiboShareAPI mIWeiboAPI = null;
    private IWXAPI mIWXAPI;
    /**
     * Built on the first getDefaultDrawable call and reused after that.
     */
    private Drawable mDefaultDrawable = null;

    public enum NetState {
        MOBILE, WIFI, UNKNOWN, NONET
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before init so that refreshNetState, which writes through getContext, finds
        // this instance rather than null.
        mApplication = this;
        init();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        TCAgent.init(this);
        TCAgent.LOG_ON = true;

    }

    @Override
    public void onTerminate() {
        // Pairs with the registerReceiver call in init.
        unregisterReceiver(mNetStateReceive);
        super.onTerminate();
    }

    public static KaZhuApplication getContext() {
        return mApplication;
    }

    private void init() {
        Utils.initExternalDir(true);
        // The state is read once before the receiver is registered, so getNetState has a real
        // value even before the first connectivity broadcast.
        refreshNetState();
        mNetStateReceive = new NetStateReceive();
        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetStateReceive, intentFilter);

        String APP_ID;
        if (AppConfigs.isDebug()) {
            APP_ID = "YOUR_WECHAT_APP_ID";
        } else {
            APP_ID = "YOUR_WECHAT_APP_ID";
        }
        // Creates the chat API client and registers the app id with it; getIWXAPI returns this
        // same client afterwards.
        mIWXAPI = WXAPIFactory.createWXAPI(this, APP_ID);
        mIWXAPI.registerApp(APP_ID);
    }

    public IWXAPI getIWXAPI() {
        return mIWXAPI;
    }

    public IWeiboShareAPI getIWeiboShareAPI(Activity activity) {
        mIWeiboAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
        mIWeiboAPI.registerApp();
        return mIWeiboAPI;
    }

    public void refreshNetState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is mapped to NONET; types other than Wi-Fi and mobile, such as
        // Ethernet, map to UNKNOWN.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        KaZhuApplication application = KaZhuApplication.getContext();

        if (activeNetInfo != null) {
            int type = activeNetInfo.getType();
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    application.setNetState(NetState.WIFI);
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    application.setNetState(NetState.MOBILE);
                    break;
                default:
                    application.setNetState(NetState.UNKNOWN);
            }
        } else {
            application.setNetState(NetState.NONET);
        }
        L.i("network state:" + application.getNetState());
    }

    public NetState getNetState() {
        return mNetState;
    }

    public void setNetState(NetState state) {
        mNetState = state;
    }

    public boolean isGpsEnable() {
        LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, so network-based location does not count as enabled.
        return locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void setCurrentActivity(String className) {
        mCurrentActivity = className;
    }

    public String getCurrentActivity() {
        return mCurrentActivity;
    }

    public ImageLoader getImageLoader() {
        // mImageLoader is set before initImageLoader runs, so the getImageLoader call inside
        // initImageLoader returns the same instance instead of recursing again.
        if (mImageLoader == null) {
            mImageLoader = ImageLoader.getInstance();
            initImageLoader();
        }
        return mImageLoader;
    }

    private void initImageLoader() {
        // The default options use one image for loading, empty URI and failure, with no rounding.
        DisplayImageOptions defaultOptions = getDisplayImageOptions(R.drawable.ic_default_image);
        // Create global configuration and initialize ImageLoader with this
        // configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).defaultDisplayImageOptions(
                defaultOptions).build();
        getImageLoader().init(config);
    }

    public boolean isLogin() {
        String token = PreferenceManager.getToken();
        // A null or empty stored token counts as logged out.
        return !TextUtils.isEmpty(token);
    }

    /**
     * Returns true at once when logged in; otherwise it shows a dialog and returns false without
     * waiting for the user, so callers should stop on false.
     */
    public boolean checkUserLogin(final Context context) {
        boolean isLogin = isLogin();
        if (isLogin) {
            return true;
        }

        // The negative button, labelled OK, opens LoginActivity, while the positive one, labelled
        // cancel, only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_title_tip)
                .setMessage(R.string.dialog_no_login)
                .setNegativeButton(R.string.button_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                context.startActivity(intent);
                            }
                        })
                .setPositiveButton(R.string.button_cancel, null).create()
                .show();
        return false;
    }

    public Drawable getDefaultDrawable() {
        // The 5dp corner radius is computed on every call but used only when the drawable is first
        // built.
        int round = Utils.dip2px(5.0F);
        if (mDefaultDrawable == null) {
            mDefaultDrawable = ShapeUtil.getShapeDrawableFill(round, R.color.gray);
        }
        return mDefaultDrawable;
    }

    public DisplayImageOptions getDisplayImageOptions(int stubId) {
        // A round size of 0 leaves out the rounding displayer.
        return getDisplayImageOptions(stubId, stubId, stubId, 0);
    }

    public DisplayImageOptions getDisplayImageOptions(int stubId, int roundSize) {
        return getDisplayImageOptions(stubId, stubId, stubId, roundSize);
    }

    /**
     * Ids of 0 or below skip that placeholder, and memory and disc caching are always on; for
     * example (ic_default_image, 0, 0, 8) shows the stub while loading, sets nothing for empty or
     * failed loads, and rounds corners by 8 pixels.
     */
    public DisplayImageOptions getDisplayImageOptions(int stubId, int emptyId, int failId, int roundSize) {
        DisplayImageOptions.Builder buidler = new DisplayImageOptions.Builder();
        buidler.cacheInMemory(true);
        buidler.cacheOnDisc(true);
        if (stubId > 0) {
            buidler.showStubImage(stubId);
        }
        if (emptyId > 0) {
            buidler.showImageForEmptyUri(emptyId);
        }
        if (failId > 0) {
            buidler.showImageOnFail(failId);
        }
        if (roundSize > 0) {
            buidler.displayer(new RoundedBitmapDisplayer(roundSize));
        }
        return buidler.build();
    }

}
