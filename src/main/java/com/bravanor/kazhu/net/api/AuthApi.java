/*
 * Sends login, registration, password recovery and third-party token requests, all as POSTs. Each
 * method starts from the shared base parameters, adds its own fields and picks a URL builder. It
 * uses generate42Url for the token, login, register and reset calls, and generate4Url for the two
 * code requests and the token bind. Every password field here is set from AES.encryptString
 * output.
 */
package com.bravanor.kazhu.net.api;

import com.bravanor.kazhu.AppConfigs;
import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestCallback;
import com.bravanor.kazhu.util.AES;

public class AuthApi extends KaZhuApi {
	/**
	 * 微博
	 * @param access_token
	 * @param expires_in
	 * @param client_id
	 * @param ky_app_id
	 * @param listener
	 */
	public void tokenSina(String access_token, String expires_in,
			String client_id, String ky_app_id, ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		// platform tells the shared auth/token.json endpoint which provider issued the token;
		// tokenQQ posts to the same endpoint with qq_connect and also sends an open_id.
		params.add("platform","weibo");
		params.add("access_token", access_token);
		params.add("expires_in", expires_in);
		// The client_id sent is the app version code from AppConfigs rather than the client_id
		// argument; tokenQQ, UserLogin and UserRegister fill it the same way.
		params.add("client_id", AppConfigs.getVersionCode());
		params.add("ky_app_id", ky_app_id);
		
		request(generate42Url("auth/token.json"), params, HttpMethod.POST, listener);
	}
	
	/**
	 *  QQ
	 * @param access_token
	 * @param expires_in
	 * @param client_id
	 * @param open_id
	 * @param ky_app_id
	 * @param listener
	 */
	public void tokenQQ(String access_token, String expires_in,
			 String client_id,
			String open_id,String ky_app_id, ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		
		params.add("platform","qq_connect");
		params.add("access_token", access_token);
		params.add("expires_in", expires_in);
		params.add("client_id", AppConfigs.getVersionCode());
		params.add("open_id", open_id);
		params.add("ky_app_id", ky_app_id);

		request(generate42Url("auth/token.json"), params, HttpMethod.POST, listener);
	}
	
	public void UserLogin(String username,String password,String type,String client_id,String ky_app_id,ApiRequestCallback listener){
		ApiParameters params = getApiParameters();
		
		params.add("username", username);
		// The plain password is replaced by AES.encryptString output under a fixed key string;
		// UserRegister and UserFindPsw encrypt with the same key string, so changing it here means
		// changing it in all three methods.
		params.add("password",AES.encryptString(password,"AES_KEY_PLACEHOLDER"));
		params.add("type", type);
		params.add("client_id", AppConfigs.getVersionCode());
		params.add("ky_app_id", ky_app_id);
		
		request(generate42Url("user/login.json"), params, HttpMethod.POST, listener);
	}
	
	/**
	 * 获取注册的验证码
	 * @param credential
	 * @param type
	 * @param listener
	 */
	public void UserRegisterGetCode(String credential,String type,ApiRequestCallback listener){
		ApiParameters params = getApiParameters();
		
		params.add("credential", credential);
		params.add("type", type);
		
		// The code request goes to the generate4Url base, which has no 2.3 version segment, unlike
		// the register call that pairs with it.
		request(generate4Url("user/registergetcode.json"), params, HttpMethod.POST, listener);
	}
	
	/**
	 * 用户注册
	 * @param credential
	 * @param type
	 * @param code
	 * @param password
	 * @param client_id
	 * @param ky_app_id
	 * @param listener
	 */
	public void UserRegister(String credential,String type,String code,String password,String client_id,String ky_app_id,ApiRequestCallback listener){
		// UserRegister pairs with UserRegisterGetCode: both send the same credential and type
		// fields, and this call adds the code and the encrypted password.
		ApiParameters params = getApiParameters();
		
		params.add("credential", credential);
		params.add("type", type);
		params.add("code", code);
		params.add("client_id", AppConfigs.getVersionCode());
		params.add("password", AES.encryptString(password,"AES_KEY_PLACEHOLDER"));
		params.add("ky_app_id", ky_app_id);
		
		request(generate42Url("user/register.json"), params, HttpMethod.POST, listener);
	}
	
	/**
	 * 找回密码验证码/user/findpswgetcode
	 * @param credential
	 * @param type
	 * @param listener
	 */
	public void UserFindPswGetCode(String credential,String type,ApiRequestCallback listener){
		ApiParameters params = getApiParameters();
		
		params.add("credential", credential);
		params.add("type", type);
		
		// UserFindPswGetCode and UserFindPsw pair the same way as the register calls, sharing
		// credential and type, with the reset step adding code and password.
		request(generate4Url("user/findpswgetcode.json"), params, HttpMethod.POST, listener);
	}
	
	/**
	 * /user/findpsw
	 * @param credential
	 * @param type
	 * @param code
	 * @param password
	 * @param listener
	 */
	public void UserFindPsw(String credential,String type,String code,String password,ApiRequestCallback listener){
		ApiParameters params = getApiParameters();
		
		params.add("credential", credential);
		params.add("type", type);
		params.add("code", code);
		params.add("password", AES.encryptString(password,"AES_KEY_PLACEHOLDER"));
		
		request(generate42Url("user/findpsw.json"), params, HttpMethod.POST, listener);
	}
	
	
	
	
	/***
	 * 第三方账号登录绑定API请求地址
	 * @param platform
	 * @param access_token
	 * @param expires_in
	 * @param client_id
	 * @param open_id
	 * @param refresh_token
	 * @param listener
	 */
	public void Auth_Bind(String platform,
			String access_token, String expires_in, String client_id,
			String open_id,String refresh_token, ApiRequestCallback listener) {
		ApiParameters params = getApiParameters();
		
		params.add("platform", platform);
		params.add("access_token", access_token);
		params.add("expires_in", expires_in);
		// Unlike the other methods here, Auth_Bind sends its client_id argument as given and
		// includes refresh_token.
		params.add("client_id", client_id);
		params.add("open_id", open_id);
		params.add("refresh_token", refresh_token);
		
		// The bind goes to generate4Url, so its URL has no 2.3 segment.
		request(generate4Url("auth/tokenbind.json"), params,
				HttpMethod.POST, listener);
		
	}
	
	
}
