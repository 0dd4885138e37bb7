/*
 * The API stand-in's account area: log in (name + password, QQ, Weibo), registration and password
 * reset with a code sent per request (a test reads it through lastCode, as a person reads the SMS or
 * mail). Passwords arrive AES-encrypted under the app's fixed key. The login answer names the splash
 * image the stand-in serves (seed/files/auth/splash.png). Not part of the app.
 */
package apistub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.bravanor.kazhu.util.AES;
import com.bravanor.kazhu.util.StringMatchUtils;

public class AuthEndpoints implements ApiStub.Area {

	/** The key AuthApi encrypts login, register and reset passwords with. */
	static final String PASSWORD_KEY = "AES_KEY_PLACEHOLDER";
	/** The key LoginActivity decrypts the password of a QQ / Weibo log-in with. */
	static final String TOKEN_PASSWORD_KEY = "YOUR_AES_KEY";
	static final int ERROR_WRONG_PASSWORD = -14;

	private static AuthEndpoints sCurrent;

	private ApiStub mStub;
	private final Random mRandom = new Random();
	/** Codes waiting to be used, by "register/" or "findpsw/" + credential. */
	private final Map<String, String> mCodes = new HashMap<String, String>();
	/** The last code sent to each credential. */
	private final Map<String, String> mLastCodes = new HashMap<String, String>();
	/** Users made by a QQ or Weibo log-in, by platform + "/" + their id there. */
	private final Map<String, Accounts.User> mPlatformUsers = new HashMap<String, Accounts.User>();
	/** The splash image named in log-in answers (a test may point it elsewhere). */
	public String splashUrl;

	/** The area of the stand-in's current state. */
	public static AuthEndpoints get() {
		return sCurrent;
	}

	@Override
	public void register(ApiStub s) {
		sCurrent = this;
		mStub = s;
		splashUrl = s.baseUrl() + "auth/splash.png";
		s.on("POST", "2\\.3/user/login\\.json", this::login);
		s.on("POST", "2\\.3/auth/token\\.json", this::token);
		s.on("POST", "user/registergetcode\\.json", r -> sendCode(r, "register"));
		s.on("POST", "2\\.3/user/register\\.json", this::register);
		s.on("POST", "user/findpswgetcode\\.json", r -> sendCode(r, "findpsw"));
		s.on("POST", "2\\.3/user/findpsw\\.json", this::findPassword);
	}

	/** The last code sent to this phone number or e-mail, or null. */
	public synchronized String lastCode(String credential) {
		return mLastCodes.get(credential);
	}

	private Object login(ApiStub.Request r) {
		Accounts.User user = mStub.accounts.byName(r.param("username"));
		if (user == null) {
			return ApiStub.error(-13, "用户不存在");
		}
		if (!user.password.equals(AES.decryptString(r.param("password"), PASSWORD_KEY))) {
			return ApiStub.error(ERROR_WRONG_PASSWORD, "密码错误，请重新输入");
		}
		return answer(user, null);
	}

	private synchronized Object token(ApiStub.Request r) {
		String platform = r.param("platform");
		String accessToken = r.param("access_token");
		// The stand-in can't ask QQ or Weibo who this is: QQ names its open id, Weibo only the token.
		String openId = "qq_connect".equals(platform) ? r.param("open_id") : accessToken;
		if (accessToken == null || accessToken.isEmpty() || openId == null || openId.isEmpty()
				|| !("qq_connect".equals(platform) || "weibo".equals(platform))) {
			return ApiStub.error(-11, "授权失败");
		}
		Accounts.User user = mPlatformUsers.get(platform + "/" + openId);
		if (user == null) {
			user = mStub.accounts.add(platform + "_" + openId, Long.toString(mRandom.nextLong() & Long.MAX_VALUE, 36));
			mPlatformUsers.put(platform + "/" + openId, user);
		}
		Map<String, Object> bound = new LinkedHashMap<String, Object>();
		bound.put("platform", platform);
		bound.put("accesstoken", accessToken);
		bound.put("expire_in", r.param("expires_in"));
		bound.put("nickname", user.displayName);
		bound.put("open_id", "qq_connect".equals(platform) ? openId : "");
		user.data.putIfAbsent("bind_platforms", new ArrayList<Map<String, Object>>());
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> platforms = (List<Map<String, Object>>) user.data.get("bind_platforms");
		platforms.removeIf(p -> platform.equals(p.get("platform")));
		platforms.add(bound);
		return answer(user, AES.encryptString(user.password, TOKEN_PASSWORD_KEY));
	}

	private synchronized Object sendCode(ApiStub.Request r, String purpose) {
		String credential = r.param("credential");
		String type = r.param("type");
		if (!("mobile".equals(type) ? StringMatchUtils.isMobileNO(credential)
				: "email".equals(type) && StringMatchUtils.checkEmail(credential))) {
			return ApiStub.error(-10, "请输入正确的手机号或邮箱！");
		}
		boolean known = mStub.accounts.byName(credential) != null;
		if ("register".equals(purpose) && known) {
			return ApiStub.error(-12, "该账号已注册");
		}
		if ("findpsw".equals(purpose) && !known) {
			return ApiStub.error(-13, "该账号未注册");
		}
		String code = String.format("%06d", mRandom.nextInt(1000000));
		mCodes.put(purpose + "/" + credential, code);
		mLastCodes.put(credential, code);
		return ApiStub.ok();
	}

	/** Takes the waiting code when it matches; null when it does. */
	private Map<String, Object> useCode(ApiStub.Request r, String purpose) {
		String key = purpose + "/" + r.param("credential");
		String code = mCodes.get(key);
		if (code == null || !code.equals(r.param("code"))) {
			return ApiStub.error(-15, "验证码错误");
		}
		mCodes.remove(key);
		return null;
	}

	private synchronized Object register(ApiStub.Request r) {
		Map<String, Object> error = useCode(r, "register");
		if (error != null) {
			return error;
		}
		String password = AES.decryptString(r.param("password"), PASSWORD_KEY);
		if (password == null || password.isEmpty()) {
			return ApiStub.error(-16, "密码不能为空");
		}
		if (mStub.accounts.byName(r.param("credential")) != null) {
			return ApiStub.error(-12, "该账号已注册");
		}
		return answer(mStub.accounts.add(r.param("credential"), password), null);
	}

	private synchronized Object findPassword(ApiStub.Request r) {
		Map<String, Object> error = useCode(r, "findpsw");
		if (error != null) {
			return error;
		}
		String password = AES.decryptString(r.param("password"), PASSWORD_KEY);
		if (password == null || password.isEmpty()) {
			return ApiStub.error(-16, "密码不能为空");
		}
		Accounts.User user = mStub.accounts.byName(r.param("credential"));
		user.password = password;
		user.token = null;
		return ApiStub.ok();
	}

	/**
	 * A log-in answer (NewAuthUser) with a new token. user.data may hold "bind_platforms" (a list of
	 * maps with the BindPlatform keys), "coin_amount" and "coupon_amount", which other areas keep too.
	 */
	private Map<String, Object> answer(Accounts.User user, String encryptedPassword) {
		Object platforms = user.data.get("bind_platforms");
		return ApiStub.ok("id", user.id, "token", mStub.accounts.newToken(user),
				"expire", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 24 * 3600),
				"name", user.name, "password", encryptedPassword, "login_id", user.loginId,
				"ky_app_id", "ky" + user.id, "encryption_key", user.encryptionKey, "url", splashUrl,
				"display_name", user.displayName, "icon_url", user.iconUrl,
				"coin_amount", String.valueOf(user.data.getOrDefault("coin_amount", "0")),
				"coupon_amount", String.valueOf(user.data.getOrDefault("coupon_amount", "0")),
				"import_show", "Y", "bind_platforms", platforms == null ? new ArrayList<Object>() : platforms);
	}
}
