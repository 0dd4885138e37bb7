/*
 * Runs the sign-in screen: account and password login, a fixed experience account, and third-party
 * login through Weibo and QQ. Every path ends in an AuthApi request answered by AuthCallback. The
 * Weibo path chains three asynchronous callbacks (authorize, fetch uid, show user) before sending
 * the token to the backend; the QQ path parses the SDK result and sends the token and open id
 * straight away. AuthCallback writes the returned identity, tokens, bound platforms and settings
 * into PreferenceManager and ThirdLoginDao, then posts a message to LoginHandler, which calls
 * onLoginSuccess. LoginHandler also owns the one progress dialog that the login paths show and
 * dismiss, and canClick blocks further clicks once a login has succeeded.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.db.dao.ThirdLoginDao;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.AuthApi;
import com.bravanor.kazhu.net.json.AccessToken;
import com.bravanor.kazhu.net.json.NewAuthUser;
import com.bravanor.kazhu.net.json.TencentAuth;
import com.bravanor.kazhu.net.json.WeiboGetUid;
import com.bravanor.kazhu.util.AES;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.AccountAPI;
import com.sina.weibo.sdk.openapi.legacy.UsersAPI;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Static so onLoginSuccess can finish every listed activity; initData replaces it with a new
     * list holding only the current instance, and onDestroy removes that instance again.
     */
    public static ArrayList<Activity> LoginActivityList;

    /**
     * Public and static, read from preferences once when the class is loaded;
     * AuthCallback.onSuccess overwrites both this field and the stored preference on every
     * successful login.
     */
    public static boolean isExperienceLogin = PreferenceManager
            .getIsExperience();

    /**
     * Created in initData; cancelAutoLogin calls stop() on it whenever the user starts another
     * login path or leaves for register or password recovery.
     */
    private AuthCallback autoLoginCallBack;

    private Button mLogin, mExperience;
    private TextView tvFindPassword, tvRegister;
    private ImageView ivLoginQQ, ivLoginWeibo;
    private EditText mAccount, mPassword;
    private ImageButton Account_Clean, Password_Clean;
    private ImageButton mBtn_left;
    private LinearLayout autoLoginLayout;
    private ProgressDialog mProgressDialog = null;
    /**
     * Account name of the login in progress; only the experience button sets it, onFailed clears
     * it, and AuthCallback.onSuccess compares it with the experience account name to set the
     * experience flag.
     */
    private String username = "";
    private StringBuilder mSb;

    /**
     * Created in onCreate on the main thread, so messages posted from SDK and network callbacks
     * are handled on the UI thread.
     */
    private LoginHandler mHandler = null;

    /**
     * Message codes for LoginHandler: success runs onLoginSuccess, show-progress opens or updates
     * the dialog, and fail hides the auto-login row and dismisses the dialog.
     */
    private static final int HANDLER_LOGIN_SUCCESS = 1;
    private static final int HANDLER_SHOW_PROGRESS = 2;
    private static final int HANDLER_FAIL = 3;
    /**
     * Time in milliseconds of the last back press that showed the exit toast, zero until the first
     * press.
     */
    private long mExitTime = 0;

    /** weibo */
    private SsoHandler mSsoHandler = null;
    private WeiboAuth mWeibo;

    /** 腾讯 */
    private Tencent mTencent;

    /**
     * Used by WeiboUidCallback to parse the uid response; the QQ callback builds its own mapper.
     */
    protected ObjectMapper mObjectMapper = null;

    /**
     * Token from the latest third-party authorization, set by the Weibo or QQ authorize callback
     * and read by the requests that follow it.
     */
    private AccessToken mAccessToken;
    /**
     * References to the first and second bound platform of a login response, filled in
     * AuthCallback.onSuccess before the rows are written.
     */
    private NewAuthUser.BindPlatform mplat = null;
    private NewAuthUser.BindPlatform mplat1 = null;

    /**
     * Weibo SDK form of mAccessToken; UsersAPI and the tokenSina request both take their token and
     * expiry from it.
     */
    private Oauth2AccessToken mOauth2AccessToken = null;

    /**
     * Set to false by AuthCallback.onSuccess, after which onClick ignores every click; nothing in
     * this class sets it back to true.
     */
    private boolean canClick = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        username = "";
        mSb = new StringBuilder();
        mHandler = new LoginHandler();
        mObjectMapper = new ObjectMapper();

        /* 新浪 **/
        mWeibo = new WeiboAuth(mContext, "YOUR_WEIBO_APP_KEY",
                "http://www.sina.com", null);
        // The SSO handler wraps the same WeiboAuth; onClick uses it when the Weibo client is
        // installed and falls back to mWeibo's own authorize call otherwise.
        mSsoHandler = new SsoHandler(mContext, mWeibo);

        /* 腾讯 */
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                KaZhuApplication.getContext());
        setContentView(R.layout.activity_newlogin);
    }

    @Override
    protected void initViews() {
        // Every clickable view here reports to onClick, which dispatches on the view id; the left
        // button is hidden yet still wired to finish().
        ivLoginQQ = (ImageView) findViewById(R.id.btn_login_qq);
        ivLoginQQ.setOnClickListener(this);

        ivLoginWeibo = (ImageView) findViewById(R.id.btn_login_weibo);
        ivLoginWeibo.setOnClickListener(this);

        mBtn_left = (ImageButton) findViewById(R.id.btn_left);
        mBtn_left.setVisibility(View.GONE);
        mBtn_left.setOnClickListener(this);

        tvFindPassword = (TextView) findViewById(R.id.passwordfindback);
        tvFindPassword.setOnClickListener(this);

        tvRegister = (TextView) findViewById(R.id.newregister);
        tvRegister.setOnClickListener(this);

        mLogin = (Button) findViewById(R.id.btnlogin);
        mLogin.setOnClickListener(this);

        mExperience = (Button) findViewById(R.id.btnexperience);
        mExperience.setOnClickListener(this);

        Account_Clean = (ImageButton) findViewById(R.id.account_clean);
        Account_Clean.setOnClickListener(this);

        Password_Clean = (ImageButton) findViewById(R.id.password_clean);
        Password_Clean.setOnClickListener(this);

        mAccount = (EditText) findViewById(R.id.accountname);
        // The clear button is visible only while the account field holds text; the password field
        // below follows the same rule with its own button.
        mAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!"".equals(mAccount.getText().toString())) {
                    Account_Clean.setVisibility(View.VISIBLE);
                } else {
                    Account_Clean.setVisibility(View.GONE);
                }
            }
        });

        mPassword = (EditText) findViewById(R.id.login_password);
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!"".equals(mPassword.getText().toString())) {
                    Password_Clean.setVisibility(View.VISIBLE);
                } else {
                    Password_Clean.setVisibility(View.GONE);
                }
            }
        });

        /** 自动登录控件 */
        autoLoginLayout = (LinearLayout) findViewById(R.id.autologin);
        // INVISIBLE keeps the auto-login row's space in the layout; HANDLER_FAIL and
        // cancelAutoLogin restore this same state.
        autoLoginLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData() {
        // A fresh callback tagged "userlogin", kept so cancelAutoLogin can stop it.
        autoLoginCallBack = new AuthCallback("userlogin");
        LoginActivityList = new ArrayList<Activity>();
        LoginActivityList.add(this);

        /* 自动登录判断 */
        if ("".equals(PreferenceManager.getLoginName())
                || "".equals(PreferenceManager.getLoginPassword())
                || "体验账号".equals(PreferenceManager
                .getLoginName())) {

        } else {
            // Reached only when a saved name and password are both non-empty and the name is not
            // the experience account; the name is always filled in that case, the password only
            // when SplashActivity.isError is false.
            mAccount.setText(PreferenceManager.getLoginName());

            if (!SplashActivity.isError) {
                mPassword.setText(PreferenceManager.getLoginPassword());
            }
        }

    }

    public void onLoginSuccess() {

        // Starts the push service with the api_key value from the application meta-data, but only
        // if the user has push turned on.
        if (PreferenceManager.isOpenPush()) {
            /* 打开了推送服务 */
            PushManager.startWork(getApplicationContext(),
                    0,
                    Utils.getApplicationMeta("api_key").toString());
        }

        // The guide is shown on the first successful login; both branches clear the flag, so later
        // logins open KazhuActivity with isfirstkabao set to true.
        if (PreferenceManager.getDisplayGuild()) {
            Intent intent = new Intent(mContext, GuideActivity.class);
            startActivity(intent);
            PreferenceManager.setDisplayGuild(false);
        } else {
            Intent intent = new Intent(mContext, KazhuActivity.class);
            intent.putExtra("isfirstkabao", true);
            startActivity(intent);
            PreferenceManager.setDisplayGuild(false);

        }

        /** 关闭所有登录页面 */
        for (Activity act : LoginActivityList) {
            // Finishes every activity still in the static list, including this one; null entries
            // are skipped.
            if (act != null) {
                act.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops this instance from the static list before the base class tears the activity down,
        // so onLoginSuccess does not finish a destroyed activity.
        LoginActivityList.remove(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("resultCallback requestCode:" + requestCode + "#resultCode:"
                + resultCode);
        // Only RESULT_OK results whose request code is 32973 reach the Weibo SSO handler; every
        // other result, cancellations included, is ignored here.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case 32973: {
                        if (mSsoHandler != null) {
                            mSsoHandler.authorizeCallBack(requestCode,
                                    resultCode, data);
                        }
                    }
                    break;
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

        L.e("onClick:" + v.getId());

        // After a successful login, every click, including clear and back, returns here without
        // effect.
        if ((!canClick)) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;

            case R.id.account_clean:
                mAccount.setText("");
                break;

            case R.id.password_clean:
                mPassword.setText("");
                break;

            /* 新浪微博登录 */
            case R.id.btn_login_weibo: {
                // Each third-party button records an analytics event and stops any auto-login
                // before opening the SDK's authorization; the result arrives in WeiboAuthCallback.
                TCAgent.onEvent(this, "注册登录", "微博登录");
                cancelAutoLogin();
                if (Utils.haveInstallApp("com.sina.weibo")) {
                    L.d("support weibo sso login");
                    mSsoHandler.authorize(new WeiboAuthCallback());
                } else {
                    L.d("not support weibo sso login");
                    mWeibo.anthorize(new WeiboAuthCallback());
                }
            }
            break;
            /* 腾讯 qq登录 */
            case R.id.btn_login_qq: {
                TCAgent.onEvent(this, "注册登录", "腾讯登录");
                cancelAutoLogin();
                // Requests the get_simple_userinfo scope; the result arrives in
                // TencentAuthCallback. No progress dialog is opened for this branch until that
                // callback runs.
                mTencent.login(mContext, "get_simple_userinfo",
                        new TencentAuthCallback());
                break;
            }
            /* 体验卡游登录 */
            case R.id.btnexperience: {
                // Fills the fields with the fixed experience account and sets username to the same
                // name, which AuthCallback.onSuccess uses to switch experience mode on. Unlike the
                // normal login, an empty app id is sent.
                mAccount.setText("体验账号");
                mPassword.setText("123");
                username = mAccount.getText().toString();
                mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
                TCAgent.onEvent(this, "注册登录", "体验卡游");
                AuthApi api = new AuthApi();
                api.UserLogin(mAccount.getText().toString(), mPassword
                                .getText().toString(), "general", "Android", "",
                        new AuthCallback("userlogin"));
            }
            break;
            /* 登录 */
            case R.id.btnlogin: {

                // Both fields must be non-empty; otherwise a dialog is shown and no request is
                // made.
                if (mAccount.getText().toString().equals("") || mPassword.getText().toString().equals("")) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.dialog_title_tip)
                            .setMessage("用户名密码不能为空！")
                            .setPositiveButton(R.string.button_ok, null).create()
                            .show();
                } else {
                    // Stops auto-login, opens the loading dialog, then sends the typed credentials
                    // with the stored Ky_app_id; AuthCallback tagged "userlogin" later saves the
                    // typed password.
                    cancelAutoLogin();
                    mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
                    AuthApi api = new AuthApi();
                    api.UserLogin(mAccount.getText().toString(), mPassword
                                    .getText().toString(), "general", "Android",
                            PreferenceManager.getKy_app_id(),
                            new AuthCallback("userlogin"));
                }
                break;
            }
            /* 新用户注册 */
            case R.id.newregister: {
                TCAgent.onEvent(this, "注册登录", "新用户注册");
                cancelAutoLogin();
                Intent intent = new Intent(mContext, RegistActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.passwordfindback: {
                TCAgent.onEvent(this, "注册登录", "密码找回");
                cancelAutoLogin();
                // 跳转密码找回界面
                Intent intent = new Intent(mContext,
                        GetBackPasswordActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // A second press within 2000 ms of the toast sends the exit broadcast; a slower press
        // shows the toast again and restarts the window. Example: presses at 10000 and 11500 exit,
        // while presses at 10000 and 12500 show the toast twice.
        if ((currentTime - mExitTime) > 2000) {
            Toast.makeText(this, R.string.exit_app, Toast.LENGTH_SHORT).show();
            mExitTime = currentTime;
        } else {
            // The broadcast is limited by BaseActivity.PERMISSION_EXIT, so only receivers holding
            // that permission get it.
            sendBroadcast(new Intent("com.icarsclub.android.ACTION_EXIT"), BaseActivity.PERMISSION_EXIT);
        }
    }

    private void authWeiboFrailed(String msg) {
        // Shared failure step for every Weibo callback: dismisses the progress dialog through the
        // handler, then shows the generic login-failed toast.
        ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
        showToast(R.string.my_login_failed);
    }

    private void authQQFrailed(String msg) {
        // Same failure step as the Weibo one, used by both QQ callbacks.
        ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
        showToast(R.string.my_login_failed);
    }

    /** 新浪微博登录回调 */
    class WeiboAuthCallback implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {

            // Dismisses any dialog from an earlier step and posts a new show-progress message, so
            // one loading dialog covers the uid and user-show requests that follow.
            ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
            mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            mAccessToken = new AccessToken(token, expires_in);
            L.i("onComplete : token received");
            mOauth2AccessToken = new Oauth2AccessToken();
            mOauth2AccessToken.setToken(mAccessToken.getToken());
            // expires_in must be a decimal number string, since Long.parseLong converts it for the
            // SDK token object.
            mOauth2AccessToken.setExpiresTime(Long.parseLong(mAccessToken
                    .getExpiresIn()));
            AccountAPI accountAPI = new AccountAPI(mOauth2AccessToken);
            // Continues the chain: WeiboUidCallback reads the uid and then asks for the user's
            // profile.
            accountAPI.getUid(new WeiboUidCallback());

        }

        @Override
        public void onCancel() {
            authWeiboFrailed(null);
        }

        @Override
        public void onWeiboException(WeiboException arg0) {
            authWeiboFrailed(null);
        }

    }

    /** 获取微博Uid回调 */
    class WeiboUidCallback implements RequestListener {

        @Override
        public void onComplete(String arg0) {
            try {
                // The anonymous TypeReference subclass keeps the generic type for Jackson; any
                // parse error, or a null response, falls through to the failure handler.
                WeiboGetUid response = mObjectMapper.readValue(arg0,
                        new TypeReference<WeiboGetUid>() {
                        });
                UsersAPI userAPI = new UsersAPI(mOauth2AccessToken);
                // The profile request needs the same token object built in WeiboAuthCallback, so
                // mOauth2AccessToken must already be set at this point.
                userAPI.show(response.getUid(), new WeiboUserShowCallback());
            } catch (Exception e) {
                authWeiboFrailed(null);
            }
        }

        @Override
        public void onError(WeiboException arg0) {
            authWeiboFrailed(null);
        }

        @Override
        public void onIOException(IOException arg0) {
            authWeiboFrailed(null);
        }

        @Override
        public void onComplete4binary(ByteArrayOutputStream responseOS) {
            // A binary response is not expected for the uid request, so it is treated as a
            // failure.
            authWeiboFrailed(null);
        }

    }

    /** 获取微博用户数据 */
    class WeiboUserShowCallback implements RequestListener {

        @Override
        public void onError(WeiboException arg0) {
            L.d("onError:" + arg0.getMessage());
            authWeiboFrailed(null);
        }

        @Override
        public void onIOException(IOException arg0) {
            L.d("onIOException:" + arg0.getMessage());
            authWeiboFrailed(null);
        }

        @Override
        public void onComplete(String response) {
            try {
                L.i("weibo response:" + response);

                // The profile response is only logged; the backend request takes the token and the
                // expiry from mOauth2AccessToken, with the expiry converted to a decimal string.
                AuthApi api = new AuthApi();
                api.tokenSina(mOauth2AccessToken.getToken(),
                        String.valueOf(mOauth2AccessToken.getExpiresTime()),
                        "Android", PreferenceManager.getKy_app_id(),
                        new AuthCallback("weibo"));

            } catch (Exception e) {
                authWeiboFrailed(null);
            }
        }

        @Override
        public void onComplete4binary(ByteArrayOutputStream responseOS) {
            authWeiboFrailed(null);
        }

    }

    /** 腾讯登录回调 */
    class TencentAuthCallback implements IUiListener {

        @Override
        public void onCancel() {
            // Only logs; the QQ branch opens no dialog before this callback, so there is nothing
            // to dismiss.
            L.d("onCancel");
        }

        @Override
        public void onComplete(JSONObject arg0) {
            try {
                // Clears any leftover dialog, then posts show-progress so the loading dialog
                // covers the backend request.
                ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
                ObjectMapper mapper = new ObjectMapper();
                mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);

                TencentAuth response = mapper.readValue(arg0.toString(),
                        new TypeReference<TencentAuth>() {
                        });
                // The numeric expires_in from the SDK is turned into a string to match the
                // AccessToken constructor.
                mAccessToken = new AccessToken(response.getAccessToken(),
                        String.valueOf(response.getExpiresIn()));
                mAccessToken.setOpenid(response.getOpenId());

                // The open id is saved first, and tokenQQ then reads it back from preferences, so
                // both values come from the same source.
                PreferenceManager.setTencentOpenId(response.getOpenId());
                AuthApi apiQQ = new AuthApi();
                apiQQ.tokenQQ(mAccessToken.getToken(),
                        mAccessToken.getExpiresIn(), "Android",
                        PreferenceManager.getTencentOpenId(),
                        PreferenceManager.getKy_app_id(), new AuthCallback(
                                "qq_connect"));
            } catch (Exception e) {
                L.d("JsonWapper:" + e.getMessage());
                authQQFrailed(null);
            }

        }

        @Override
        public void onError(UiError arg0) {
            // Posts HANDLER_FAIL to hide the auto-login row and close any dialog, then shows the
            // failure toast.
            mHandler.sendEmptyMessage(HANDLER_FAIL);
            L.d("onError:" + arg0.errorDetail);
            authQQFrailed(null);
        }

    }

    /** 获取腾讯用户信息 */
    class TencentGetSimpleUserInfoCallback implements IRequestListener {

        /** 请求用户数据 回调 */
        @Override
        public void onComplete(JSONObject response, Object arg1) {
            L.i("TencentGetSimpleUserInfoCallback response:" + response);

            try {
                AuthApi apiQQ = new AuthApi();
                // Sends the same backend request as TencentAuthCallback, relying on mAccessToken
                // and the saved open id already being set.
                apiQQ.tokenQQ(mAccessToken.getToken(),
                        mAccessToken.getExpiresIn(), "Android",
                        PreferenceManager.getTencentOpenId(),
                        PreferenceManager.getKy_app_id(), new AuthCallback(
                                "qq_connect"));
            } catch (Exception e) {
                authQQFrailed(null);
            }
        }

        /** 请求用户数据 回调 */
        @Override
        public void onConnectTimeoutException(ConnectTimeoutException arg0,
                                              Object arg1) {
            // This and every transport or parse error below only logs the message and reports the
            // generic QQ login failure.
            L.d("onConnectTimeoutException:" + arg0.getMessage());
            authQQFrailed(null);
        }

        /** 请求用户数据 回调 */
        @Override
        public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
            L.d("onHttpStatusException:" + arg0.getMessage());
            authQQFrailed(null);
        }

        /** 请求用户数据 回调 */
        @Override
        public void onIOException(IOException arg0, Object arg1) {
            L.d("onIOException:" + arg0.getMessage());
            authQQFrailed(null);
        }

        /** 请求用户数据 回调 */
        @Override
        public void onJSONException(JSONException arg0, Object arg1) {
            L.d("onJSONException:" + arg0.getMessage());
            authQQFrailed(null);
        }

        /** 请求用户数据 回调 */
        @Override
        public void onMalformedURLException(MalformedURLException arg0,
                                            Object arg1) {
            L.d("onMalformedURLException:" + arg0.getMessage());
            authQQFrailed(null);
        }

        /** 请求用户数据 回调 */
        @Override
        public void onNetworkUnavailableException(
                NetworkUnavailableException arg0, Object arg1) {
            L.d("onNetworkUnavailableException:" + arg0.getMessage());
            authQQFrailed(null);
        }

        /** 请求用户数据 回调 */
        @Override
        public void onSocketTimeoutException(SocketTimeoutException arg0,
                                             Object arg1) {
            L.d("onSocketTimeoutException:" + arg0.getMessage());
            authQQFrailed(null);
        }

        /** 请求用户数据 回调 */
        @Override
        public void onUnknowException(Exception arg0, Object arg1) {
            L.d("onUnknowException:" + arg0.getMessage());
            authQQFrailed(null);
        }

    }

    /** 登录 返回 回调 */
    class AuthCallback extends ApiRequestImpl<NewAuthUser> {

        /**
         * Login source tag: "userlogin", "weibo" or "qq_connect"; onSuccess uses it to decide
         * where the saved password comes from.
         */
        private String type = null;

        public AuthCallback(String type) {
            this.type = type;
        }

        @Override
        public TypeReference<NewAuthUser> getTypeReference() {
            return new TypeReference<NewAuthUser>() {
            };
        }

        @Override
        public void onSuccess(NewAuthUser response) {

            // The experience flag is set from the name typed for this attempt, not from the server
            // response.
            if ("体验账号".equals(username)) {
                isExperienceLogin = true;
                PreferenceManager.setIsExperience(true);
            } else {
                isExperienceLogin = false;
                PreferenceManager.setIsExperience(false);
            }

            // Blocks further clicks while the handler finishes the login and closes the screen.
            canClick = false;

            // Writes the user's third-party bindings: the first five value columns hold the
            // qq_connect binding and the last five hold the other platform. A list of more than
            // two matches no case and leaves the stored row unchanged.
            switch (response.getBindPlatforms().size()) {
                // No bindings: all ten third-party columns for this user are cleared to empty
                // strings.
                case 0:
                    // 如果为0 就将 数据库中的值 设置为空
                    ThirdLoginDao.updateThirdLogin((int) response.getId(), "",
                            "", "", "", "", "", "", "", "", "");

                    break;
                case 1:

                    mplat = response.getBindPlatforms().get(0);
                    // A single binding goes into the QQ columns if its platform is qq_connect,
                    // otherwise into the second group, with the other group blanked.
                    if (mplat.getPlatform().equals("qq_connect")) {
                        ThirdLoginDao.updateThirdLogin((int) response.getId(),
                                mplat.getPlatform(), mplat.getAccesstoken(),
                                mplat.getExpire_in(), mplat.getNickname(),
                                mplat.getOpen_id(), "", "", "", "", "");
                    } else {
                        ThirdLoginDao.updateThirdLogin((int) response.getId(),
                                "", "", "", "", "", mplat.getPlatform(),
                                mplat.getAccesstoken(), mplat.getExpire_in(),
                                mplat.getNickname(), mplat.getOpen_id());
                    }

                    break;

                case 2:
                    mplat = response.getBindPlatforms().get(0);
                    mplat1 = response.getBindPlatforms().get(1);
                    // Two bindings: if the first is not qq_connect the pair is swapped, so the QQ
                    // columns receive the second entry. Example: [weibo, qq_connect] writes the
                    // qq_connect entry first and the weibo entry second.
                    if (mplat.getPlatform().equals("qq_connect")) {
                        ThirdLoginDao.updateThirdLogin((int) response.getId(),
                                mplat.getPlatform(), mplat.getAccesstoken(),
                                mplat.getExpire_in(), mplat.getNickname(),
                                mplat.getOpen_id(), mplat1.getPlatform(),
                                mplat1.getAccesstoken(), mplat1.getExpire_in(),
                                mplat1.getNickname(), mplat1.getOpen_id());
                    } else {
                        ThirdLoginDao.updateThirdLogin((int) response.getId(),
                                mplat1.getPlatform(), mplat1.getAccesstoken(),
                                mplat1.getExpire_in(), mplat1.getNickname(),
                                mplat1.getOpen_id(), mplat.getPlatform(),
                                mplat.getAccesstoken(), mplat.getExpire_in(),
                                mplat.getNickname(), mplat.getOpen_id());
                    }
                    break;
            }
            // The response id is cast to int for storage, both here and in the ThirdLoginDao calls
            // above.
            PreferenceManager.setUid((int) response.getId());
            PreferenceManager.setToken(response.getToken());

            PreferenceManager.setTokenExpiry(response.getExpire());

            PreferenceManager.setLoginName(response.getName());
            PreferenceManager.setLoginID(response.getLogin_id());
            // Ky_app_id and the encryption key are replaced only by non-empty values, so an empty
            // field in the response keeps the stored value.
            if (null != response.getKy_app_id()
                    && !response.getKy_app_id().equals("")) {
                PreferenceManager.setKy_app_id(response.getKy_app_id());
            }

            if (null != response.getEncryption_key()
                    && !response.getEncryption_key().equals("")) {
                PreferenceManager.setEncryption_key(response.getEncryption_key());
            }

            // Starts the image download when the url is new, or when it is unchanged but the last
            // download did not finish; an unchanged url with a finished download starts nothing.
            if (null != response.getUrl() && !response.getUrl().equals("")) {
                // 保存url 地址
                if (response.getUrl().equals(PreferenceManager.getLoadUrl())) {
                    // 如果url 地址没变换 判断下载任务是否完成
                    if (!PreferenceManager.getSaveImageFinish()) {
                        PreferenceManager.setSaveImageFinish(false);
                        PreferenceManager.setLoadUrl(response.getUrl());

                        // 保存url 传值进去做下载操作
                        Intent intent = new Intent();
                        intent.setAction("com.bravanor.kazhu.service.DOWNIMAGESERVICE");
                        // Setting the package makes the action-based intent point at this app's
                        // own service, which startService needs on newer Android versions.
                        intent.setPackage(getPackageName());
                        LoginActivity.this.startService(intent);
                    }
                } else {
                    // A new url resets the finished flag before the download service starts, so a
                    // later login can detect an incomplete download.
                    PreferenceManager.setSaveImageFinish(false);
                    PreferenceManager.setLoadUrl(response.getUrl());
                    // 保存url 传值进去做下载操作
                    Intent intent = new Intent();
                    intent.setAction("com.bravanor.kazhu.service.DOWNIMAGESERVICE");
                    intent.setPackage(getPackageName());
                    LoginActivity.this.startService(intent);
                }
            }

            // Third-party logins store the password decrypted from the response; account logins
            // store the typed field only when it is non-empty.
            if (!type.equals("userlogin")) {
                PreferenceManager.setLoginPassword(AES.decryptString(
                        response.getPassword(), "YOUR_AES_KEY"));
            } else {
                if (!mPassword.getText().toString().equals("")) {
                    PreferenceManager.setLoginPassword(mPassword.getText()
                            .toString());
                }
            }
            PreferenceManager.setLoginDisplayName(response.getDisplayName());
            PreferenceManager.setLoginIconUrl(response.getIconUrl());
            PreferenceManager.setLoginCoinAmount(response.getCoinAmount());
            PreferenceManager.setCouponAmount(response.getCouponAmount());

            // Any value other than exactly "N", null included, turns the import prompt on.
            if ("N".equals(response.getImportShow())) {
                PreferenceManager.setImportShow(false);
            } else {
                PreferenceManager.setImportShow(true);
            }

            showToast("欢迎回来！");
            // Posted rather than called directly, so onLoginSuccess and the dialog dismissal run
            // through LoginHandler on the main thread.
            mHandler.sendEmptyMessage(HANDLER_LOGIN_SUCCESS);
        }

        @Override
        public void onFailed(String msg) {
            // Clears the experience name and the stored Ky_app_id, so the next attempt starts
            // without them.
            username = "";
            PreferenceManager.setKy_app_id("");

            mHandler.sendEmptyMessage(HANDLER_FAIL);
            ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);

            // Resets a static flag on CardPackageFragment as part of the failure cleanup.
            CardPackageFragment.importshow = false;

            String notipString = "";
            // Uses the server message when present, otherwise a generic retry prompt.
            if (TextUtils.isEmpty(msg)) {
                notipString = "登录失败，请重试~";
            } else {
                notipString = msg;
            }
            showToast(notipString);

        }
    }

    /** 登录页面Handler */
    @SuppressLint("HandlerLeak")
    class LoginHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_LOGIN_SUCCESS:
                    onLoginSuccess();
                    if (null != mProgressDialog) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case HANDLER_SHOW_PROGRESS: {
                    // msg.obj is read as the dialog text; every sender in this class uses
                    // sendEmptyMessage, so it is null here and the loading string is used when a
                    // new dialog is opened. When a dialog is already showing, its message is
                    // replaced with this value as is.
                    String message = (String) msg.obj;
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.setMessage(message);
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            message = mContext.getString(R.string.loading);
                        }
                        mProgressDialog = ProgressUtils.showProgressDialog(
                                mContext, message, false);
                    }
                    break;
                }
                case HANDLER_FAIL:
                    // Clears the auto-login row and closes the dialog; the failure toast is shown
                    // by the caller.
                    autoLoginLayout.setVisibility(View.INVISIBLE);
                    if (null != mProgressDialog) {
                        mProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void cancelAutoLogin() {
        // Stops the stored auto-login callback and hides its row; called before each user-started
        // login, register or password-recovery action.
        autoLoginCallBack.stop();
        autoLoginLayout.setVisibility(View.INVISIBLE);
    }

}
