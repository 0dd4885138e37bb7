/*
 * The API stand-in's card details area: one card of the package (hotels/group/{id}/infos), its
 * points refreshed from the programme's site (verifycard, with the captcha step some programmes ask
 * for, then pointsstayinfos), the programme website's auto-login (jslogin/set and {id}/jslogin: the
 * page is seed/files/jslogin/<group>.html, served here too, and the scripts to run on it), the
 * group subscription, the card tiers (cards/all) and their comparison (hotels/cards/compare), and
 * the group's hotels by brand and city (hotels/group/{gid}/cities, brands, by). The groups, the
 * packages, the programme accounts and the captcha are GroupEndpoints', the coupons
 * CouponEndpoints'; seed/cards.json adds what the programmes' sites hold now (sites), news, tiers,
 * benefits and hotels. Not part of the app.
 */
package apistub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

import com.bravanor.kazhu.util.AES;

public class CardEndpoints implements ApiStub.Area {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private static CardEndpoints sCurrent;
	private final JsonNode mSeed = ApiStub.seed("cards");
	private ApiStub mStub;

	/** The area of the stand-in's current state. */
	public static CardEndpoints get() {
		return sCurrent;
	}

	@Override
	public void register(ApiStub s) {
		sCurrent = this;
		mStub = s;
		// what the programmes support shows on their cards in the package
		for (String id : names(mSeed.get("groups"))) {
			ObjectNode group = GroupEndpoints.get().group(id);
			for (String key : new String[] { "if_supportjslogin", "if_supportpointschange" }) {
				if (seedGroup(id).has(key)) {
					group.put(key, seedGroup(id).get(key).getTextValue());
				}
			}
		}
		s.on("POST", "2\\.3/hotels/group/(\\d+)/infos\\.json", this::infos);
		s.on("POST", "2\\.3/hotels/group/(\\d+)/verifycard\\.json", this::verifyCard);
		s.on("POST", "2\\.3/hotels/group/(\\d+)/pointsstayinfos\\.json", this::pointsStayinfos);
		s.on("POST", "2\\.3/hotels/group/jslogin/set\\.json", this::jsLoginSet);
		s.on("POST", "2\\.3/hotels/group/(\\d+)/jslogin\\.json", this::jsLogin);
		s.on("POST", "2\\.3/user/subscriptions/groups/(add|delete)/(\\d+)\\.json", this::subscribe);
		s.on("GET", "2\\.3/cards/all\\.json", this::tiers);
		s.on("GET", "1\\.1/hotels/cards/compare\\.json", this::compare);
		s.on("GET", "1\\.1/hotels/group/(\\d+)/(cities|brands)\\.json", this::brandsOrCities);
		s.on("GET", "1\\.1/hotels/group/(\\d+)/by\\.json", this::hotels);
	}

	/** What the group's programme site reports for the account now, or null. */
	private JsonNode site(String groupId, String username) {
		for (JsonNode site : mSeed.get("sites")) {
			if (site.get("group").getTextValue().equals(groupId) && site.get("username").getTextValue().equals(username)) {
				return site;
			}
		}
		return null;
	}

	private JsonNode seedGroup(String groupId) {
		return mSeed.get("groups").path(groupId);
	}

	/** The user's card of the group in the package, or an error answer. */
	private Object card(ApiStub.Request r, String groupId, boolean bound) {
		Accounts.User user = r.user();
		if (user == null) {
			return ApiStub.error(GroupEndpoints.ERROR_NOT_LOGGED_IN, "请先登录");
		}
		GroupEndpoints.Card card = GroupEndpoints.get().card(user, groupId);
		if (card == null) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "卡包中没有这张卡");
		}
		if (bound && !card.bound) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "请先绑定会员卡");
		}
		return card;
	}

	/** The group's news and coupons (CouponEndpoints), and the card's points, stays and history (bound cards). */
	private synchronized Object infos(ApiStub.Request r) {
		String groupId = r.match.group(1);
		if (GroupEndpoints.get().group(groupId) == null) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "没有这个集团");
		}
		Map<String, Object> answer = ApiStub.ok("news", seedGroup(groupId).path("news"),
				"coupons", CouponEndpoints.get().ofGroup(r.user(), groupId));
		Object card = card(r, groupId, true);
		if (card instanceof GroupEndpoints.Card) {
			putPoints(answer, (GroupEndpoints.Card) card);
		}
		return answer;
	}

	private static void putPoints(Map<String, Object> answer, GroupEndpoints.Card card) {
		for (String key : new String[] { "cardpoint", "stay", "changes" }) {
			if (card.fields.has(key)) {
				answer.put(key, card.fields.get(key));
			}
		}
	}

	/**
	 * Refreshes the card from the programme's site (sync). A programme marked "captcha" in
	 * seed/groups.json first answers a captcha picture (pic) and checks the code sent with the next
	 * request; "pic": "" means done.
	 */
	private synchronized Object verifyCard(ApiStub.Request r) {
		String groupId = r.match.group(1);
		Object found = card(r, groupId, true);
		if (!(found instanceof GroupEndpoints.Card)) {
			return found;
		}
		GroupEndpoints.Card card = (GroupEndpoints.Card) found;
		Accounts.User user = r.user();
		if (captcha(groupId)) {
			if (r.param("code") == null) {
				return ApiStub.ok("pic", GroupEndpoints.get().newCaptcha(user));
			}
			if (!r.param("code").equals(GroupEndpoints.get().lastCaptcha(user))) {
				return ApiStub.error(GroupEndpoints.ERROR_WRONG_CODE, "验证码错误");
			}
		}
		if (!sync(user, card, String.valueOf(r.param("type")))) {
			return ApiStub.error(GroupEndpoints.ERROR_WRONG_ACCOUNT, "会员账号或密码已失效，请重新绑定");
		}
		return ApiStub.ok("pic", "");
	}

	/**
	 * Logs in to the programme's site with the bound card's account and takes what it reports now
	 * (type "point": points and stays, "change": the points history, "all": both); false when the
	 * account no longer logs in.
	 */
	public synchronized boolean sync(Accounts.User user, GroupEndpoints.Card card, String type) {
		String groupId = card.groupId;
		boolean points = type.equals("all") || type.equals("point");
		ObjectNode before = copy(card.fields);
		// the account is checked again on the site, which gives its card's points and stays anew
		if (GroupEndpoints.get().bind(user, groupId, card.username, card.password) == null) {
			return false;
		}
		JsonNode site = site(groupId, card.username);
		if (!points) {
			card.fields.putAll(before);
		} else {
			ObjectNode cardpoint = copy(card.fields.get("cardpoint"));
			if (site != null) {
				cardpoint.putAll((ObjectNode) site.get("cardpoint"));
				cardpoint.put("cardimage", mStub.baseUrl() + site.get("cardpoint").get("cardimage").getTextValue());
				if (site.has("stay")) {
					card.fields.put("stay", site.get("stay"));
				}
			}
			cardpoint.put("lastupdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			card.fields.put("cardpoint", cardpoint);
		}
		if ((type.equals("all") || type.equals("change")) && site != null) {
			card.fields.put("changes", site.path("changes"));
		}
		return true;
	}

	private boolean captcha(String groupId) {
		for (JsonNode g : ApiStub.seed("groups").get("groups")) {
			if (g.get("id").getTextValue().equals(groupId)) {
				return g.has("captcha");
			}
		}
		return false;
	}

	private synchronized Object pointsStayinfos(ApiStub.Request r) {
		Object card = card(r, r.match.group(1), true);
		if (!(card instanceof GroupEndpoints.Card)) {
			return card;
		}
		Map<String, Object> answer = ApiStub.ok();
		putPoints(answer, (GroupEndpoints.Card) card);
		return answer;
	}

	/** Auto-login to the programme's website on ("1") or off ("0") for this card. */
	private synchronized Object jsLoginSet(ApiStub.Request r) {
		String groupId = String.valueOf(r.param("group_id"));
		Object card = card(r, groupId, true);
		if (!(card instanceof GroupEndpoints.Card)) {
			return card;
		}
		if (!seedGroup(groupId).has("jslogin")) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "该集团不支持自动登录官网");
		}
		String status = r.param("status");
		if (!"1".equals(status) && !"0".equals(status)) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "参数错误");
		}
		((GroupEndpoints.Card) card).fields.put("if_allowjslogin", status);
		return ApiStub.ok();
	}

	/**
	 * The programme's log-in page and the scripts that fill it in and send it: the account is put in
	 * the scripts, the password stays a ${card_password} for the app to fill in from card_password
	 * (AES with the user's key).
	 */
	private synchronized Object jsLogin(ApiStub.Request r) {
		String groupId = r.match.group(1);
		Object found = card(r, groupId, true);
		if (!(found instanceof GroupEndpoints.Card)) {
			return found;
		}
		GroupEndpoints.Card card = (GroupEndpoints.Card) found;
		if (!"1".equals(card.fields.path("if_allowjslogin").getTextValue())) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "未开启自动登录官网");
		}
		List<Map<String, Object>> jss = new ArrayList<Map<String, Object>>();
		for (JsonNode js : seedGroup(groupId).get("jslogin")) {
			jss.add(map("js", js.get("js").getTextValue().replace("${username}", card.username), "wait_time",
					js.get("wait_time").getTextValue()));
		}
		return ApiStub.ok("url", mStub.baseUrl() + "jslogin/" + groupId + ".html", "jss", jss, "card_password",
				AES.encryptString(card.password, r.user().encryptionKey));
	}

	/** Subscribes to (add) or unsubscribes from (delete) the news of a group in the package. */
	private synchronized Object subscribe(ApiStub.Request r) {
		Object card = card(r, r.match.group(2), false);
		if (!(card instanceof GroupEndpoints.Card)) {
			return card;
		}
		int subscribed = r.match.group(1).equals("add") ? 1 : 0;
		ObjectNode fields = ((GroupEndpoints.Card) card).fields;
		if (fields.path("if_subscriptions").getIntValue() == subscribed) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, subscribed == 1 ? "已订阅" : "尚未订阅");
		}
		fields.put("if_subscriptions", subscribed);
		return ApiStub.ok();
	}

	/** The card tiers of the group's programme. */
	private Object tiers(ApiStub.Request r) {
		String groupId = String.valueOf(r.param("group_id"));
		if (GroupEndpoints.get().group(groupId) == null) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "没有这个集团");
		}
		List<Map<String, Object>> cards = new ArrayList<Map<String, Object>>();
		for (JsonNode tier : seedGroup(groupId).path("tiers")) {
			cards.add(tierJson(groupId, tier, "logo"));
		}
		return ApiStub.ok("cards", cards);
	}

	private Map<String, Object> tierJson(String groupId, JsonNode tier, String imageKey) {
		return map("id", tier.get("id").getLongValue(), "name", tier.get("name").getTextValue(), imageKey,
				mStub.baseUrl() + "cards/" + groupId + ".png");
	}

	/** One or two tiers ("12" or "12,34") side by side: their cards, the benefits, what each offers. */
	private Object compare(ApiStub.Request r) {
		String ids = String.valueOf(r.param("ids"));
		Map<String, Object> cards = new LinkedHashMap<String, Object>();
		Map<String, Map<String, Object>> maps = new LinkedHashMap<String, Map<String, Object>>();
		for (String id : ids.split(",")) {
			JsonNode tier = null;
			String groupId = null;
			for (String g : names(mSeed.get("groups"))) {
				for (JsonNode t : seedGroup(g).path("tiers")) {
					if (String.valueOf(t.get("id").getLongValue()).equals(id.trim())) {
						tier = t;
						groupId = g;
					}
				}
			}
			if (tier == null || cards.size() == 2) {
				return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "会员卡不存在");
			}
			cards.put(id.trim(), tierJson(groupId, tier, "image"));
			for (String benefit : names(tier.get("benefits"))) {
				if (!maps.containsKey(benefit)) {
					maps.put(benefit, new LinkedHashMap<String, Object>());
				}
				maps.get(benefit).put(id.trim(), map("display", tier.get("benefits").get(benefit).getTextValue()));
			}
		}
		Map<String, Object> benefits = new LinkedHashMap<String, Object>();
		for (JsonNode benefit : mSeed.get("benefits")) {
			String id = String.valueOf(benefit.get("id").getIntValue());
			if (maps.containsKey(id)) {
				benefits.put(id, benefit);
			}
		}
		return ApiStub.ok("cards", cards, "benefits", benefits, "maps", maps);
	}

	/** The group's hotels, each seed entry with a count standing for that many numbered hotels. */
	private List<JsonNode> hotelsOf(String groupId, String brand, String city) {
		List<JsonNode> hotels = new ArrayList<JsonNode>();
		for (JsonNode h : seedGroup(groupId).path("hotels")) {
			if ((brand == null || brand.equals(h.get("brand").getValueAsText()))
					&& (city == null || city.equals(h.get("city").getValueAsText()))) {
				int count = h.path("count").getIntValue();
				for (int i = 1; i <= Math.max(1, count); i++) {
					ObjectNode hotel = copy(h);
					if (count > 0) {
						hotel.put("name", h.get("name").getTextValue() + " " + i + "号店");
						hotel.put("lat", h.get("lat").getDoubleValue() + i / 1000.0);
					}
					hotels.add(hotel);
				}
			}
		}
		return hotels;
	}

	/** cities.json: the cities the brand has hotels in; brands.json: the brands with hotels in the city. */
	private Object brandsOrCities(ApiStub.Request r) {
		String groupId = r.match.group(1);
		ObjectNode group = GroupEndpoints.get().group(groupId);
		if (group == null) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "没有这个集团");
		}
		boolean cities = r.match.group(2).equals("cities");
		List<JsonNode> hotels = cities ? hotelsOf(groupId, r.param("brand"), null) : hotelsOf(groupId, null, r.param("city"));
		List<JsonNode> items = new ArrayList<JsonNode>();
		for (JsonNode item : cities ? seedGroup(groupId).path("cities") : group.get("brands")) {
			for (JsonNode hotel : hotels) {
				if (hotel.get(cities ? "city" : "brand").getLongValue() == item.get("id").getLongValue() && !items.contains(item)) {
					items.add(item);
				}
			}
		}
		return ApiStub.ok(cities ? "cities" : "brands", items);
	}

	/** A page of the group's hotels of the brand and city given (none: all); no more rows gives error 1. */
	private Object hotels(ApiStub.Request r) {
		String groupId = r.match.group(1);
		if (GroupEndpoints.get().group(groupId) == null) {
			return ApiStub.error(GroupEndpoints.ERROR_BAD_REQUEST, "没有这个集团");
		}
		List<JsonNode> hotels = hotelsOf(groupId, r.param("brand"), r.param("city"));
		int start = Integer.parseInt(String.valueOf(r.param("start")));
		int count = Integer.parseInt(String.valueOf(r.param("count")));
		if (start > 0 && start >= hotels.size()) {
			return ApiStub.error(GroupEndpoints.ERROR_NO_ROWS, "没有更多了");
		}
		List<JsonNode> page = hotels.subList(Math.min(start, hotels.size()), Math.min(start + count, hotels.size()));
		for (JsonNode hotel : page) {
			((ObjectNode) hotel).putObject("image").put("url", mStub.baseUrl() + "groups/logo.png");
		}
		return ApiStub.ok("count", hotels.size(), "hotels", page);
	}

	private static ObjectNode copy(JsonNode node) {
		ObjectNode copy = MAPPER.createObjectNode();
		copy.putAll((ObjectNode) node);
		return copy;
	}

	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static List<String> names(JsonNode object) {
		List<String> names = new ArrayList<String>();
		object.getFieldNames().forEachRemaining(names::add);
		return names;
	}
}
