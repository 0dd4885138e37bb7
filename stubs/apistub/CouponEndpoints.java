/*
 * The API stand-in's coupon area: the coupons of the hotel groups (seed/coupons.json), which
 * hotels/group/{id}/infos (CardEndpoints) lists through ofGroup(user, groupId), collecting one
 * (coupon/collect: once per coupon and user, with a bound card of the group, while some are left
 * and it has not expired; the serial and password come back) and the user's coupons
 * (coupon/getbyuser). The one copy of the coupon state: coupon(id) is the live entry.
 * Not part of the app.
 */
package apistub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class CouponEndpoints implements ApiStub.Area {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static CouponEndpoints sCurrent;
	private final Map<String, ObjectNode> mCoupons = new LinkedHashMap<String, ObjectNode>();
	private final Random mRandom = new Random();

	/** The area of the stand-in's current state. */
	public static CouponEndpoints get() {
		return sCurrent;
	}

	@Override
	public void register(ApiStub s) {
		sCurrent = this;
		for (JsonNode c : ApiStub.seed("coupons").get("coupons")) {
			ObjectNode coupon = MAPPER.createObjectNode();
			coupon.putAll((ObjectNode) c);
			coupon.put("logo", s.baseUrl() + "coupons/coupon.png");
			coupon.put("img", s.baseUrl() + "coupons/coupon.png");
			mCoupons.put(String.valueOf(c.get("id").getLongValue()), coupon);
		}
		s.on("POST", "coupon/collect\\.json", this::collect);
		s.on("POST", "coupon/getbyuser\\.json", this::byUser);
	}

	/** The live coupon (seed keys, collected_num as it is now), or null. */
	public ObjectNode coupon(String id) {
		return mCoupons.get(id);
	}

	/**
	 * The group's coupons as the user (null: nobody) sees them: those not expired and those the user
	 * holds; series_num "" until collected.
	 */
	public synchronized List<ObjectNode> ofGroup(Accounts.User user, String groupId) {
		List<ObjectNode> coupons = new ArrayList<ObjectNode>();
		for (Map.Entry<String, ObjectNode> e : mCoupons.entrySet()) {
			String[] series = user == null ? null : held(user).get(e.getKey());
			if (e.getValue().get("group").getTextValue().equals(groupId) && (series != null || !expired(e.getValue()).equals("2"))) {
				coupons.add(json(e.getKey(), series));
			}
		}
		return coupons;
	}

	/** The user's coupons, id to {serial, password}, in the order collected. */
	@SuppressWarnings("unchecked")
	private Map<String, String[]> held(Accounts.User user) {
		Map<String, String[]> held = (Map<String, String[]>) user.data.get("coupons");
		if (held == null) {
			user.data.put("coupons", held = new LinkedHashMap<String, String[]>());
		}
		return held;
	}

	/** "2" once past its end day, "1" in its last week, "0" before. */
	private static String expired(ObjectNode coupon) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String week = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 7 * 86400000L));
		String end = coupon.get("end_time").getTextValue();
		return end.compareTo(today) < 0 ? "2" : end.compareTo(week) < 0 ? "1" : "0";
	}

	private ObjectNode json(String id, String[] series) {
		ObjectNode coupon = mCoupons.get(id);
		ObjectNode json = MAPPER.createObjectNode();
		json.putAll(coupon);
		json.remove("group");
		json.remove("password");
		String expired = expired(coupon);
		json.put("expired", expired);
		json.put("expired_name", expired.equals("2") ? "已过期" : expired.equals("1") ? "即将过期" : "有效期");
		json.put("expired_color", expired.equals("0") ? "999999" : "cc0000");
		json.put("series_num", series == null ? "" : series[0]);
		json.put("series_password", series == null ? "" : series[1]);
		return json;
	}

	private Object collect(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return ApiStub.error(GroupEndpoints.ERROR_NOT_LOGGED_IN, "请先登录");
		}
		return collect(user, String.valueOf(r.param("coupon_id")));
	}

	/** What coupon/collect answers the user: the serial and password, or why not. */
	public synchronized Map<String, Object> collect(Accounts.User user, String id) {
		ObjectNode coupon = mCoupons.get(id);
		if (coupon == null) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "没有这张优惠券");
		}
		GroupEndpoints.Card card = GroupEndpoints.get().card(user, coupon.get("group").getTextValue());
		if (card == null || !card.bound) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "请先绑定会员卡");
		}
		if (held(user).containsKey(id)) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "您已经领取过这张优惠券");
		}
		if (expired(coupon).equals("2")) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "优惠券已过期");
		}
		int collected = Integer.parseInt(coupon.get("collected_num").getTextValue());
		if (collected >= Integer.parseInt(coupon.get("maximum").getTextValue())) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "优惠券已领完");
		}
		coupon.put("collected_num", String.valueOf(collected + 1));
		String[] series = { id + String.format("%06d", collected + 1),
				coupon.path("password").getBooleanValue() ? String.valueOf(100000 + mRandom.nextInt(900000)) : "" };
		held(user).put(id, series);
		int usable = 0;
		for (String held : held(user).keySet()) {
			usable += expired(mCoupons.get(held)).equals("2") ? 0 : 1;
		}
		user.data.put("coupon_amount", String.valueOf(usable));
		return ApiStub.ok("series_num", series[0], "series_password", series[1]);
	}

	/** The user's coupons of the group given ("": of all groups), in the order collected. */
	private synchronized Object byUser(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return ApiStub.error(GroupEndpoints.ERROR_NOT_LOGGED_IN, "请先登录");
		}
		String groupId = r.param("group_id");
		List<ObjectNode> coupons = new ArrayList<ObjectNode>();
		for (Map.Entry<String, String[]> e : held(user).entrySet()) {
			if (groupId == null || groupId.isEmpty() || mCoupons.get(e.getKey()).get("group").getTextValue().equals(groupId)) {
				coupons.add(json(e.getKey(), e.getValue()));
			}
		}
		return ApiStub.ok("coupons", coupons);
	}
}
