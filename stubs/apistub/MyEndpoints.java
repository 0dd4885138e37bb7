/*
 * The API stand-in's "My" area: nickname, binding a QQ / Weibo account to the logged-in user, the
 * push switches (master, points change, one per card group of seed/my.json), the push device
 * binding, quiet hours, the daily check-in (5 coins a day, kept as the user's coin amount), deal
 * reports, feedback and the latest app version, whose apk the stand-in serves
 * (seed/files/app/kazhu_1.1.apk). Not part of the app.
 */
package apistub;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;

/**
 * Serves these routes by registering one handler per path pattern in register, which also makes
 * this instance the one get() returns. Most handlers go through loggedIn, which answers error 2
 * when the request has no user and otherwise runs the handler while holding this object's lock.
 * Per-user state (nickname, bound platforms, push switches, quiet hours, coins and last check-in)
 * is kept on the user, while reports, feedback and push channels collect in the public fields a
 * test can read. The switch list is built on first read or change, with the two fixed switches at
 * index 0 and 1 and the seed's groups from index 2, which is where pushChange looks for a group.
 * Check-in compares today's ISO date text with last_checkin, so a second check-in on the same day
 * gets error 4.
 */
public class MyEndpoints implements ApiStub.Area {

	static final int ERROR_NOT_LOGGED_IN = 2;
	static final int ERROR_BAD_REQUEST = 3;
	static final int ERROR_CHECKED_IN = 4;
	static final int CHECKIN_COINS = 5;

	private static MyEndpoints sCurrent;

	private ApiStub mStub;
	private final JsonNode mSeed = ApiStub.seed("my");
	/** The latest version offered; a test may change them (apkPath is served below baseUrl). */
	public int versionCode = mSeed.get("version").get("version_code").getIntValue();
	public String versionName = mSeed.get("version").get("version_name").getTextValue();
	public String apkPath = mSeed.get("version").get("apk").getTextValue();
	/** Reports and feedback received, as their params. */
	public final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	/** Channel ids of the devices push is bound to. */
	public final Set<String> pushChannels = new HashSet<String>();

	/** The area of the stand-in's current state. */
	public static MyEndpoints get() {
		return sCurrent;
	}

	@Override
	public void register(ApiStub s) {
		sCurrent = this;
		mStub = s;
		s.on("POST", "user/updatenickname\\.json", this::nickname);
		s.on("POST", "auth/tokenbind\\.json", this::tokenBind);
		s.on("POST", "2\\.3/user/push/settings\\.json", r -> loggedIn(r, u -> ApiStub.ok("settings", pushSettings(u))));
		s.on("POST", "2\\.3/user/push/change\\.json", this::pushChange);
		s.on("POST", "user/push/binding\\.json", r -> pushBinding(r, true));
		s.on("POST", "user/push/unbinding\\.json", r -> pushBinding(r, false));
		s.on("POST", "1\\.1/user/setting/(\\d\\d:\\d\\d)/(\\d\\d:\\d\\d)/quiet\\.json", this::quiet);
		s.on("GET", "1\\.1/user/checkin\\.json", r -> loggedIn(r, this::checkinState));
		s.on("POST", "1\\.1/user/checkin\\.json", r -> loggedIn(r, this::checkin));
		s.on("POST", "1\\.1/user/report/post\\.json", this::report);
		s.on("POST", "2\\.3/user/feedback\\.json", this::feedback);
		s.on("GET", "1\\.1/app/version/android/latest\\.json", r -> ApiStub.ok("version_code", versionCode,
				"version_name", versionName, "url", s.baseUrl() + apkPath, "content",
				mSeed.get("version").get("content").getTextValue()));
	}

	interface UserHandler {
		Object handle(Accounts.User user) throws Exception;
	}

	private synchronized Object loggedIn(ApiStub.Request r, UserHandler h) throws Exception {
		Accounts.User user = r.user();
		return user == null ? ApiStub.error(ERROR_NOT_LOGGED_IN, "请先登录") : h.handle(user);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private Object nickname(ApiStub.Request r) throws Exception {
		return loggedIn(r, user -> {
			String name = r.param("nickname");
			if (empty(name) || name.trim().isEmpty()) {
				return ApiStub.error(ERROR_BAD_REQUEST, "昵称不能为空");
			}
			user.displayName = name;
			return ApiStub.ok();
		});
	}

	/** Binds the platform account to the user: later log-ins list it in bind_platforms. */
	private Object tokenBind(ApiStub.Request r) throws Exception {
		return loggedIn(r, user -> {
			String platform = r.param("platform");
			if (empty(r.param("access_token")) || !("qq_connect".equals(platform) || "weibo".equals(platform))) {
				return ApiStub.error(ERROR_BAD_REQUEST, "绑定失败");
			}
			Map<String, Object> bound = new LinkedHashMap<String, Object>();
			bound.put("platform", platform);
			bound.put("accesstoken", r.param("access_token"));
			bound.put("expire_in", r.param("expires_in"));
			bound.put("nickname", "");
			bound.put("open_id", r.param("open_id"));
			user.data.putIfAbsent("bind_platforms", new ArrayList<Map<String, Object>>());
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> platforms = (List<Map<String, Object>>) user.data.get("bind_platforms");
			platforms.removeIf(p -> platform.equals(p.get("platform")));
			platforms.add(bound);
			return ApiStub.ok();
		});
	}

	/** The user's switches: push on, points change, then one per card group (all on at first). */
	@SuppressWarnings("unchecked")
	private List<Map<String, String>> pushSettings(Accounts.User user) {
		List<Map<String, String>> settings = (List<Map<String, String>>) user.data.get("push_settings");
		if (settings == null) {
			settings = new ArrayList<Map<String, String>>();
			settings.add(setting("推送", "0"));
			settings.add(setting("积分变动", "0"));
			for (JsonNode group : mSeed.get("push_groups")) {
				settings.add(setting(group.get("name").getTextValue(), group.get("group_id").getTextValue()));
			}
			user.data.put("push_settings", settings);
		}
		return settings;
	}

	private static Map<String, String> setting(String name, String groupId) {
		Map<String, String> setting = new LinkedHashMap<String, String>();
		setting.put("status", "1");
		setting.put("name", name);
		setting.put("group_id", groupId);
		return setting;
	}

	/** type 0: push on/off, 1: points change, 2: the group of group_id. */
	private Object pushChange(ApiStub.Request r) throws Exception {
		return loggedIn(r, user -> {
			String type = r.param("type");
			String status = r.param("status");
			if (!"0".equals(status) && !"1".equals(status)) {
				return ApiStub.error(ERROR_BAD_REQUEST, "状态错误");
			}
			List<Map<String, String>> settings = pushSettings(user);
			Map<String, String> setting = null;
			if ("0".equals(type) || "1".equals(type)) {
				setting = settings.get(Integer.parseInt(type));
			} else if ("2".equals(type)) {
				for (Map<String, String> item : settings.subList(2, settings.size())) {
					if (item.get("group_id").equals(r.param("group_id"))) {
						setting = item;
					}
				}
			}
			if (setting == null) {
				return ApiStub.error(ERROR_BAD_REQUEST, "没有这项推送");
			}
			setting.put("status", status);
			return ApiStub.ok();
		});
	}

	/** A log-out sends no token, so the device is known by its channel. */
	private synchronized Object pushBinding(ApiStub.Request r, boolean bind) {
		String channel = r.param("channel_id");
		if (empty(channel) || empty(r.param("user_id"))) {
			return ApiStub.error(ERROR_BAD_REQUEST, "参数错误");
		}
		if (bind) {
			if (r.user() == null) {
				return ApiStub.error(ERROR_NOT_LOGGED_IN, "请先登录");
			}
			pushChannels.add(channel);
		} else if (!pushChannels.remove(channel)) {
			return ApiStub.error(ERROR_BAD_REQUEST, "设备未绑定");
		}
		return ApiStub.ok();
	}

	private Object quiet(ApiStub.Request r) throws Exception {
		return loggedIn(r, user -> {
			for (int i = 1; i <= 2; i++) {
				String[] hm = r.match.group(i).split(":");
				if (Integer.parseInt(hm[0]) > 23 || Integer.parseInt(hm[1]) > 59) {
					return ApiStub.error(ERROR_BAD_REQUEST, "时间格式错误");
				}
			}
			user.data.put("quiet_begin", r.match.group(1));
			user.data.put("quiet_end", r.match.group(2));
			return ApiStub.ok();
		});
	}

	private Object checkinState(Accounts.User user) {
		boolean today = LocalDate.now().toString().equals(user.data.get("last_checkin"));
		return ApiStub.ok("can_checkin", !today, "content", today ? "今日已签到" : "签到领取" + CHECKIN_COINS + "金币",
				"last_checkin", user.data.get("last_checkin"));
	}

	private Object checkin(Accounts.User user) {
		String today = LocalDate.now().toString();
		if (today.equals(user.data.get("last_checkin"))) {
			return ApiStub.error(ERROR_CHECKED_IN, "今天已经签到过了");
		}
		int score = Integer.parseInt(String.valueOf(user.data.getOrDefault("coin_amount", "0"))) + CHECKIN_COINS;
		user.data.put("coin_amount", String.valueOf(score));
		user.data.put("last_checkin", today);
		return ApiStub.ok("score", String.valueOf(score));
	}

	private Object report(ApiStub.Request r) throws Exception {
		return loggedIn(r, user -> {
			for (String key : new String[] { "title", "link", "source", "contact", "reason" }) {
				if (empty(r.param(key))) {
					return ApiStub.error(ERROR_BAD_REQUEST, "请填写完整的爆料信息");
				}
			}
			reports.add(new LinkedHashMap<String, String>(r.params));
			return ApiStub.ok();
		});
	}

	private synchronized Object feedback(ApiStub.Request r) {
		String comment = r.param("comment");
		if (empty(comment) || comment.length() < 10 || empty(r.param("email"))
				|| !r.param("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return ApiStub.error(ERROR_BAD_REQUEST, "反馈信息不完整");
		}
		feedbacks.add(new LinkedHashMap<String, String>(r.params));
		return ApiStub.ok();
	}
}
