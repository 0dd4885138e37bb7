/*
 * Runs QQ and Weibo login as chains of asynchronous SDK callbacks that end in a server bind and a
 * local record update. QQ goes from login to TencentAuthCallback, then a user info request
 * answered in TencentGetSimpleUserInfoCallback; Weibo goes from SSO or direct authorization to
 * WeiboAuthCallback, then WeiboUidCallback and WeiboUserShowCallback. Both chains call Auth_Bind
 * with AuthBindCallBack, which writes tokens and nickname through ThirdLoginDao and then calls the
 * LoginListener given to loginQQ or loginWeibo. The callbacks share the token fields, the parsed
 * profiles and the bindQQ flag, which the last step reads to know which platform it is finishing.
 * Errors reported through the SDK callbacks dismiss the progress dialog and call onFailed, while a
 * failed bind only shows a toast.
 */
package com.bravanor.kazhu.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.db.dao.ThirdLoginDao;
import com.bravanor.kazhu.db.entity.ThirdLogin;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.AuthApi;
import com.bravanor.kazhu.net.json.AccessToken;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.net.json.TencentAuth;
import com.bravanor.kazhu.net.json.TencentGetSimpleUserInfo;
import com.bravanor.kazhu.net.json.WeiboGetUid;
import com.bravanor.kazhu.net.json.WeiboUserShow;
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

import org.apache.http.conn.ConnectTimeoutException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 第三登录(微博、QQ) 
 */
public class BaseAuthFragment extends BaseFragment implements KazhuActivity.ActivityResultCallback{

    /**
     * Message code for LoginHandler: show the progress dialog, or update its text if one is
     * already showing; msg.obj holds the text.
     */
    private static final int HANDLER_SHOW_PROGRESS = 2;

    /**
     * Dialog shown by LoginHandler and dismissed at each end of a login chain; null until the
     * first show.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Created in onCreate, so progress messages are handled on the main thread; it is a separate
     * field from the private handler in BaseFragment.
     */
    private LoginHandler mHandler = null;
    /**
     * Parses the Weibo responses; objectMapper below parses the QQ user info.
     */
    protected ObjectMapper mObjectMapper = null;

    private Tencent mTencent;
    /**
     * Token of the login in progress; the QQ chain adds the openid, while the Weibo chain fills it
     * from the auth bundle and then copies it into mOauth2AccessToken.
     */
    private AccessToken mAccessToken;
    public TencentGetSimpleUserInfo qqUserShow;
    /**
     * Set just before each bind request (true for QQ, false for Weibo) and read in
     * AuthBindCallBack to pick which record columns to fill and which listener to call.
     */
    private boolean bindQQ = true;

    private WeiboAuth mWeibo;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mOauth2AccessToken = null;//微博的accessToken
    private ObjectMapper objectMapper;
    private WeiboUserShow weiboUserShow;

    /**
     * Listeners are kept per platform so AuthBindCallBack can notify the one whose flow finished.
     */
    private LoginListener mQQListener = null;
    private LoginListener mWeiboListener = null;

    @Override
     public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new LoginHandler();
        mObjectMapper = new ObjectMapper();
        // Registers for forwarded activity results so resultCallback can pass the Weibo SSO result
        // on to mSsoHandler.
        KazhuActivity.regiestActivityResult(this);
        objectMapper = new ObjectMapper();
        mWeibo = new WeiboAuth(getActivity(), "YOUR_WEIBO_APP_KEY", "http://www.sina.com", null);
    }

    @Override
     public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);
    }

    @Override
     public void onResume() {
        super.onResume();
        // Analytics page tracking; onPause ends the same page name so start and end pair up.
        TCAgent.onPageStart(getActivity(),"第三方登录");
    }

    @Override
     public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(),"第三方登录");
    }

    @Override
     public void onDestroy() {
        super.onDestroy();
    }
    
	public void loginQQ(LoginListener listener) {
		mQQListener = listener;
		// A new Tencent instance is made on each call, built from the application context.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", KaZhuApplication.getContext());
		// Requests the get_simple_userinfo scope, matching the user/get_simple_userinfo call made
		// once authorization returns to TencentAuthCallback.
		mTencent.login(mContext, "get_simple_userinfo", new TencentAuthCallback());
	}

    public void loginWeibo(LoginListener listener) {  
        mWeiboListener = listener;
        //是否支持微博sso
        if(Utils.haveInstallApp("com.sina.weibo")){  
             L.d("support weibo sso login"); 
             mSsoHandler = new SsoHandler(getActivity(), mWeibo);  
             mSsoHandler.authorize(new WeiboAuthCallback());  
        }else{ 
        	L.d("not support weibo sso login"); 
            mWeibo.anthorize(new WeiboAuthCallback());  
        }  
    }  
    
    @Override
	public void resultCallback(int requestCode, int resultCode, Intent data) {
		L.e("resultCallback requestCode:" + requestCode + "#resultCode:" + resultCode);
		// Only RESULT_OK with request code 32973 reaches the SSO handler; any other result,
		// including a cancelled one, is dropped, so WeiboAuthCallback is not called then.
		switch(resultCode){
			case Activity.RESULT_OK:
				switch(requestCode){
					case 32973:						
						if(mSsoHandler != null){
							mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
						}
						break;
				}
				break;
		}
	}

	@SuppressLint("HandlerLeak")
	class LoginHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_SHOW_PROGRESS:
                String data = (String) msg.obj;
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.setMessage(data);
                } else {
                    if (TextUtils.isEmpty(data)) {
                        data = mContext.getString(R.string.loading);
                    }
                    mProgressDialog = ProgressUtils.showProgressDialog(mContext, data, false);
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Ends a Weibo chain on error by dismissing the dialog and telling mWeiboListener, if one is
     * set.
     */
    private void authWeiboFrailed(String msg) {
        ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
        if (mWeiboListener != null) {
            mWeiboListener.onFailed();
        }
    }
    
    private void authQQFrailed(String msg) {
    	ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
    	if (mQQListener != null) {
    		mQQListener.onFailed();
    	}
    }

    /**
     * Callback given to loginQQ or loginWeibo: onComplete after a successful bind and local record
     * update, onFailed when an SDK step or a parse fails.
     */
    interface LoginListener {
        public void onComplete();

        public void onFailed();
    }
    
    class TencentAuthCallback implements IUiListener {

		@Override
		public void onCancel() {
			L.d("onCancel");
		}

		@Override
		public void onComplete(JSONObject response) {
			try {
				// Any earlier dialog is dismissed and a new one requested; with a null obj the
				// handler shows the loading text.
				ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
                mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);

				ObjectMapper objectMapper = new ObjectMapper();				
				L.i("tencent response:" + response);
				// Maps the authorization JSON to TencentAuth, and expires-in is kept as a string
				// in AccessToken; a parse failure lands in the catch and ends the QQ chain.
				TencentAuth tencentAuth = objectMapper.readValue(response.toString(), new TypeReference<TencentAuth>() {});
				mAccessToken = new AccessToken(tencentAuth.getAccessToken(), String.valueOf(tencentAuth.getExpiresIn()));
				mAccessToken.setOpenid(tencentAuth.getOpenId());				
				// Fetches the profile with the session held by mTencent; the reply goes to
				// TencentGetSimpleUserInfoCallback.
				mTencent.requestAsync("user/get_simple_userinfo", null, "GET", new TencentGetSimpleUserInfoCallback(), null);   
			} catch (Exception e) {
				L.d("JsonWapper:" + e.getMessage());
				authQQFrailed(null);
			}	
		}

		@Override
		public void onError(UiError e) {
			L.d("onError:" + e.errorDetail);
			authQQFrailed(null);
		}
    	
    }
    
    class TencentGetSimpleUserInfoCallback implements IRequestListener {

  		@Override
  		public void onComplete(JSONObject response, Object state) {	  			  			
  			L.i("TencentGetSimpleUserInfoCallback response:" + response);  			
  			try {
  				    // Marks the pending bind as QQ before the request is sent.
  				    bindQQ = true;					
  					// Profile kept for its nickname, which is stored when the bind succeeds.
  					qqUserShow = objectMapper.readValue(response.toString(), new TypeReference<TencentGetSimpleUserInfo>() {});  					
  					AuthApi api = new AuthApi();
  					// Sends platform, token, expiry, client type, openid and refresh token to the
  					// server; the reply goes to AuthBindCallBack.
  					api.Auth_Bind("qq_connect", mAccessToken.getToken(), mAccessToken.getExpiresIn(), "Android", mAccessToken.getOpenid(), mAccessToken.getRefreshToken(), new AuthBindCallBack());  					
  			} catch (Exception e) {
  				authQQFrailed(null);
  			}   			   			
  		}

  		/**
  		 * This and each error handler below log the message and end the QQ chain through
  		 * authQQFrailed.
  		 */
  		@Override
  		public void onConnectTimeoutException(ConnectTimeoutException e,
  				Object state) {
  			L.d("onConnectTimeoutException:" + e.getMessage());
  			authQQFrailed(null);
  		}

  		@Override
  		public void onHttpStatusException(HttpStatusException e, Object state) {
  			L.d("onHttpStatusException:" + e.getMessage());
  			authQQFrailed(null);
  		}

  		@Override
  		public void onIOException(IOException e, Object state) {
  			L.d("onIOException:" + e.getMessage());
  			authQQFrailed(null);
  		}

  		@Override
  		public void onJSONException(JSONException e, Object state) {
  			L.d("onJSONException:" + e.getMessage());
  			authQQFrailed(null);
  		}

  		@Override
  		public void onMalformedURLException(MalformedURLException e,
  				Object state) {
  			L.d("onMalformedURLException:" + e.getMessage());
  			authQQFrailed(null);
  		}

  		@Override
  		public void onNetworkUnavailableException(
  				NetworkUnavailableException e, Object state) {
  			L.d("onNetworkUnavailableException:" + e.getMessage());
  			authQQFrailed(null);
  		}

  		@Override
  		public void onSocketTimeoutException(SocketTimeoutException e,
  				Object state) {
  			L.d("onSocketTimeoutException:" + e.getMessage());
  			authQQFrailed(null);
  		}

  		@Override
  		public void onUnknowException(Exception e, Object state) {
  			L.d("onUnknowException:" + e.getMessage());
  			authQQFrailed(null);
  		}

  	} 
    
    class WeiboAuthCallback implements WeiboAuthListener{

		/**
		 * Cancelling a Weibo login notifies no listener and leaves the dialog as it is.
		 */
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Bundle bundle) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
	        mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);

			// Token and expiry arrive as strings in the authorization bundle.
			String token = bundle.getString("access_token");
	        String expires_in = bundle.getString("expires_in");	        
	        mAccessToken = new AccessToken(token, expires_in);
	        L.i("onComplete : token:" + token);	        
	        mOauth2AccessToken = new Oauth2AccessToken();
	        mOauth2AccessToken.setToken(mAccessToken.getToken());
	        // The SDK token takes the expiry parsed as a long from that same string.
	        mOauth2AccessToken.setExpiresTime(Long.parseLong(mAccessToken.getExpiresIn()));	
	        //获取用户微博的UID
	        AccountAPI api = new AccountAPI(mOauth2AccessToken);
	        // The UID is needed before the profile can be requested; the reply goes to
	        // WeiboUidCallback.
	        api.getUid(new WeiboUidCallback());
		}

		@Override
		public void onWeiboException(WeiboException e) {
			authWeiboFrailed(null);
		}
    	
    }
    
    class WeiboUidCallback implements RequestListener{

		@Override
		public void onComplete(String response) {
			try {	  				
				// Parses the UID reply, then asks for that user's profile with the same token.
				WeiboGetUid weiboGetUid = mObjectMapper.readValue(response, new TypeReference<WeiboGetUid>() {});
				UsersAPI usersAPI = new UsersAPI(mOauth2AccessToken);
				usersAPI.show(weiboGetUid.getUid(), new WeiboUserShowCallback());		
			} catch (Exception e) {
				authWeiboFrailed(null);
			}	
		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {
			authWeiboFrailed(null);
		}

		@Override
		public void onIOException(IOException e) {
			authWeiboFrailed(null);
		}

		@Override
		public void onError(WeiboException e) {
			authWeiboFrailed(null);
		}
    	
    }
    
    class WeiboUserShowCallback implements RequestListener{
    	
		@Override
		public void onComplete(String response) {
	        try {	                      
	                L.i("weibo response:" + response);
	                // Marks the pending bind as Weibo before the request is sent.
	                bindQQ = false;					
   					weiboUserShow = mObjectMapper.readValue(response, new TypeReference<WeiboUserShow>() {});  					
					AuthApi api = new AuthApi();
					// An empty string takes the openid slot for Weibo; the expiry is the token's
					// long value as text.
					api.Auth_Bind("weibo", mOauth2AccessToken.getToken(), Long.toString(mOauth2AccessToken.getExpiresTime()), "Android", "" , mOauth2AccessToken.getRefreshToken(), new AuthBindCallBack());	    					
	        } catch (Exception e) {
	        	authWeiboFrailed(null);
	        }
		}

		@Override
		public void onError(WeiboException e) {
			L.d("onError:" + e.getMessage());
			authWeiboFrailed(null);
		}

		@Override
		public void onIOException(IOException e) {
			L.d("onIOException:" + e.getMessage());
			authWeiboFrailed(null);
		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {
			authWeiboFrailed(null);
		}
    	
    }
    
    /**
     * Shared by both chains; bindQQ tells it whose data to store.
     */
    class AuthBindCallBack extends ApiRequestImpl<KazhuResponse>{
    	 @Override
         public TypeReference<KazhuResponse> getTypeReference() {
             return new TypeReference<KazhuResponse>() {};
         }
         
         @Override
         public void onSuccess(KazhuResponse response) { 
        	 // Stored record for the logged-in user; its two key columns show which platforms are
        	 // already bound.
        	 ThirdLogin thridLogin = ThirdLoginDao.getThirdLogin(PreferenceManager.getUid()); 
          // With neither key set, the other platform's columns are written empty; otherwise the
          // other platform's stored values are copied back so binding one does not erase the
          // other. Example: QQ is bound and Weibo is now binding, so the else branch rewrites the
          // QQ columns from thridLogin and fills the Weibo ones from mOauth2AccessToken.
          if(thridLogin.getQqkey().equals("") && thridLogin.getKey().equals("")){
        	  //尚未绑定任何第三方账号
        	 if(bindQQ){//QQ登录
               ThirdLoginDao.updateThirdLogin(PreferenceManager.getUid(), "qq_connect", mAccessToken.getToken(), mAccessToken.getExpiresIn(), qqUserShow.getNickname(), mAccessToken.getOpenid(), "", "", "", "", "");
        	 }
        	 else //微博登录
        		 ThirdLoginDao.updateThirdLogin(PreferenceManager.getUid(), "", "", "", "", "", "weibo", mOauth2AccessToken.getToken(), Long.toString(mOauth2AccessToken.getExpiresTime()), weiboUserShow.getScreenName(), "");
          }
          else{
        	  //已绑定过第三方账号，保留另一方的数据
        	  if(bindQQ)//QQ登录
        		  ThirdLoginDao.updateThirdLogin(PreferenceManager.getUid(), "qq_connect", mAccessToken.getToken(), mAccessToken.getExpiresIn(), qqUserShow.getNickname(), mAccessToken.getOpenid(), thridLogin.getKey(), thridLogin.getToken(), thridLogin.getExpire(), thridLogin.getNickname(), thridLogin.getOpen_id());
        	  else//微博登录
        		  ThirdLoginDao.updateThirdLogin(PreferenceManager.getUid(), thridLogin.getQqkey(), thridLogin.getQqtoken(), thridLogin.getQqexpire(), thridLogin.getQqnickname(), thridLogin.getQqopen_id(), "weibo", mOauth2AccessToken.getToken(), Long.toString(mOauth2AccessToken.getExpiresTime()), weiboUserShow.getScreenName(), "");
          }
        	 // Notifies the listener of the platform just bound, then dismisses the dialog.
        	 LoginListener listener = bindQQ ? mQQListener : mWeiboListener;
        	 if(listener!=null)
     			listener.onComplete();
        	 
     		 ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);     		
         }

         @Override
         public void onFailed(String err) {
             ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);             
             err = TextUtils.isEmpty(err) ? "绑定失败" : err;
             showToast(err);
         }
    	
    }       
    
}
