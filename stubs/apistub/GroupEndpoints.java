/*
 * The API stand-in's card area: the catalogue of hotel groups, airlines, car rentals and travel
 * sites (hotels/groups/by/all, the group search, data/brand), each user's card package
 * (user/collections/groups: list, top, delete, groupsaddreturn), binding a card to a programme
 * account with the captcha step some programmes ask for (bind, refreshcode), the card password
 * recovery form (findpsw), company suggestions (user/contactus) and the mailboxes scanned for cards
 * (user/bindedemails ...). The groups, the programme accounts and the mailboxes come from
 * seed/groups.json. Other areas and tests reach the catalogue and the packages through get():
 * group(id), groups(), cards(user), card(user, id), cardJson(user, card), collect(...), bind(...),
 * mailboxes(user), lastCaptcha(user). Not part of the app.
 */
package apistub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import com.bravanor.kazhu.util.AES;
import com.bravanor.kazhu.util.StringMatchUtils;

public class GroupEndpoints implements ApiStub.Area {

	static final int ERROR_NO_ROWS = 1;
	static final int ERROR_NOT_LOGGED_IN = 2;
	static final int ERROR_BAD_REQUEST = 3;
	static final int ERROR_WRONG_CODE = 4;
	static final int ERROR_WRONG_ACCOUNT = 5;

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static GroupEndpoints sCurrent;

	/** One card of a user's package. */
	public static class Card {
		public final String groupId;
		/** Bound to a programme account with these credentials. */
		public boolean bound;
		public String username, password;
		/** This card's fields over the group's (cardpoint, stay, if_subscriptions ...). */
		public final ObjectNode fields = MAPPER.createObjectNode();

		Card(String groupId) {
			this.groupId = groupId;
			fields.put("if_subscriptions", 1);
		}
	}

	/** What this area keeps per user (in User.data). */
	private static class UserState {
		final List<Card> cards = new ArrayList<Card>();
		/** Cards bound before they were added to the package, by group id. */
		final Map<String, Card> pending = new LinkedHashMap<String, Card>();
		/** Bound mailboxes and their passwords. */
		final Map<String, String> mails = new LinkedHashMap<String, String>();
		int scanProgress;
		String captcha;
		/** Card numbers confirmed in a password recovery, by group id + "/" + rand. */
		final Map<String, String> recoveries = new LinkedHashMap<String, String>();
	}

	private final JsonNode mSeed = ApiStub.seed("groups");
	private final Map<String, ObjectNode> mGroups = new LinkedHashMap<String, ObjectNode>();
	private final Random mRandom = new Random();
	private ApiStub mStub;
	/** Suggestions sent with user/contactus, oldest first. */
	public final List<Map<String, String>> suggestions = new ArrayList<Map<String, String>>();

	/** The area of the stand-in's current state. */
	public static GroupEndpoints get() {
		return sCurrent;
	}

	@Override
	public void register(ApiStub s) {
		sCurrent = this;
		mStub = s;
		String logo = s.baseUrl() + "groups/logo.png";
		for (JsonNode g : mSeed.get("groups")) {
			String id = g.get("id").getTextValue();
			String name = g.get("name").getTextValue();
			String link = "http://www.group" + id + ".example";
			ObjectNode group = MAPPER.createObjectNode();
			group.put("id", id);
			group.put("name", name);
			group.put("type", g.get("type").getTextValue());
			group.put("color", g.get("color").getTextValue());
			group.put("if_new", g.has("new") ? "1" : "0");
			group.put("logo", logo);
			group.put("img", logo);
			group.put("desc", name + "会员计划：入住、乘机或消费累积积分，积分可兑换免费房晚、机票与礼品。");
			group.put("call", "400-800-0" + id);
			group.put("link", link);
			group.put("memberlink", link + "/join");
			group.put("score_detail", link + "/points");
			group.put("member_findname", link + "/findname");
			group.put("member_findpsw", link + "/findpassword");
			group.put("member_inputname", "请输入" + name + "会员卡号");
			group.put("member_inputpsw", "请输入会员密码");
			group.put("member_warn", logo);
			ArrayNode brands = group.putArray("brands");
			if (g.has("brands")) {
				for (JsonNode b : g.get("brands")) {
					ObjectNode brand = brands.addObject();
					brand.put("id", b.get("id").getLongValue());
					brand.put("name", b.get("name").getTextValue());
					brand.put("logo", logo);
				}
			}
			mGroups.put(id, group);
		}
		s.on("POST", "2\\.3/user/collections/groups\\.json", this::list);
		s.on("POST", "2\\.3/user/collections/groups/top\\.json", this::top);
		s.on("POST", "2\\.3/user/collections/groups/delete/(\\d+)\\.json", this::delete);
		s.on("POST", "2\\.3/user/collections/groupsaddreturn\\.json", this::addAndReturn);
		s.on("POST", "2\\.3/hotels/groups/by/all\\.json", this::catalogue);
		s.on("GET", "1\\.1/hotels/groups/search\\.json", this::search);
		s.on("GET", "2\\.3/data/brand\\.json", this::brands);
		s.on("POST", "2\\.3/hotels/group/(\\d+)/bind\\.json", this::bindCard);
		s.on("POST", "hotels/group/(\\d+)/refreshcode\\.json", this::refreshCode);
		s.on("POST", "2\\.3/hotels/group/(\\d+)/findpsw\\.json", this::findPassword);
		s.on("POST", "2\\.3/user/contactus\\.json", this::contactUs);
		s.on("POST", "user/bindedemails\\.json", this::mails);
		s.on("POST", "2\\.3/user/bindedemails/add\\.json", this::addMails);
		s.on("POST", "user/bindedemails/delete\\.json", this::deleteMails);
		s.on("POST", "user/bindedemails/update\\.json", this::scanMails);
		s.on("POST", "user/bindedemails/updateprogress\\.json", this::scanProgress);
	}

	/** The catalogue in seed order, by group id (don't change it). */
	public Map<String, ObjectNode> groups() {
		return mGroups;
	}

	/** A group of the catalogue, or null. */
	public ObjectNode group(String id) {
		return mGroups.get(id);
	}

	/** The user's card package, first card first (the list itself: changes show in the app). */
	public synchronized List<Card> cards(Accounts.User user) {
		return state(user).cards;
	}

	/** The card of this group in the user's package, or null. */
	public synchronized Card card(Accounts.User user, String groupId) {
		for (Card card : state(user).cards) {
			if (card.groupId.equals(groupId)) {
				return card;
			}
		}
		return null;
	}

	/** Puts the group's card at the end of the package (a card bound before comes in bound). */
	public synchronized Card collect(Accounts.User user, String groupId) {
		Card card = card(user, groupId);
		if (card == null && mGroups.containsKey(groupId)) {
			card = state(user).pending.remove(groupId);
			if (card == null) {
				card = new Card(groupId);
			}
			state(user).cards.add(card);
		}
		return card;
	}

	/**
	 * Binds the group's card to the programme account if the programme knows these credentials
	 * (seed "cards"), taking the account's cardpoint and stay; null when it doesn't.
	 */
	public synchronized Card bind(Accounts.User user, String groupId, String username, String password) {
		JsonNode account = account(groupId, username);
		if (account == null || !account.get("password").getTextValue().equals(password)) {
			return null;
		}
		Card card = card(user, groupId);
		if (card == null) {
			card = state(user).pending.get(groupId);
			if (card == null) {
				state(user).pending.put(groupId, card = new Card(groupId));
			}
		}
		card.bound = true;
		card.username = username;
		card.password = password;
		for (String key : new String[] { "cardpoint", "stay" }) {
			if (account.has(key)) {
				card.fields.put(key, account.get(key));
			}
		}
		return card;
	}

	/** The card as user/collections/groups gives it: the group's fields, the user's and the card's. */
	public synchronized ObjectNode cardJson(Accounts.User user, Card card) {
		ObjectNode json = copy(mGroups.get(card.groupId));
		json.put("if_collections", "1");
		json.put("if_binded", card.bound ? "1" : "0");
		json.putAll(card.fields);
		return json;
	}

	/** The user's bound mailboxes. */
	public synchronized Set<String> mailboxes(Accounts.User user) {
		return state(user).mails.keySet();
	}

	/** The last captcha code the user was shown (bind or password recovery), or null. */
	public synchronized String lastCaptcha(Accounts.User user) {
		return state(user).captcha;
	}

	private UserState state(Accounts.User user) {
		UserState state = (UserState) user.data.get("groups");
		if (state == null) {
			user.data.put("groups", state = new UserState());
		}
		return state;
	}

	/** The programme account of the seed with this user name, or null. */
	private JsonNode account(String groupId, String username) {
		for (JsonNode account : mSeed.get("cards")) {
			if (account.get("group").getTextValue().equals(groupId)
					&& account.get("username").getTextValue().equals(username)) {
				return account;
			}
		}
		return null;
	}

	/** The catalogue entry with whether the user (null: nobody) has the card in the package. */
	private ObjectNode catalogueJson(Accounts.User user, ObjectNode group) {
		ObjectNode json = copy(group);
		String id = group.get("id").getTextValue();
		json.put("if_collections", user != null && card(user, id) != null ? "1" : "0");
		return json;
	}

	/** A new captcha for the user and the picture that shows it. */
	public String newCaptcha(Accounts.User user) {
		state(user).captcha = String.valueOf(1000 + mRandom.nextInt(9000));
		return mStub.baseUrl() + "groups/captcha.png?c=" + state(user).captcha;
	}

	private static Map<String, Object> notLoggedIn() {
		return ApiStub.error(ERROR_NOT_LOGGED_IN, "请先登录");
	}

	private synchronized Object list(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return notLoggedIn();
		}
		List<ObjectNode> groups = new ArrayList<ObjectNode>();
		for (Card card : state(user).cards) {
			groups.add(cardJson(user, card));
		}
		return ApiStub.ok("count", groups.size(), "groups", groups);
	}

	private synchronized Object top(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return notLoggedIn();
		}
		Card card = card(user, r.param("group_id"));
		if (card == null) {
			return ApiStub.error(ERROR_BAD_REQUEST, "卡包中没有这张卡");
		}
		state(user).cards.remove(card);
		state(user).cards.add(0, card);
		return ApiStub.ok();
	}

	private synchronized Object delete(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return notLoggedIn();
		}
		if (!state(user).cards.remove(card(user, r.match.group(1)))) {
			return ApiStub.error(ERROR_BAD_REQUEST, "卡包中没有这张卡");
		}
		return ApiStub.ok();
	}

	/** Adds the groups of the JSON array to the package and answers those that were not in it. */
	private synchronized Object addAndReturn(ApiStub.Request r) throws Exception {
		Accounts.User user = r.user();
		if (user == null) {
			return notLoggedIn();
		}
		if (r.param("groups") == null) {
			return ApiStub.error(ERROR_BAD_REQUEST, "参数错误");
		}
		List<ObjectNode> added = new ArrayList<ObjectNode>();
		for (JsonNode id : MAPPER.readTree(r.param("groups"))) {
			if (card(user, id.getTextValue()) == null && collect(user, id.getTextValue()) != null) {
				added.add(cardJson(user, card(user, id.getTextValue())));
			}
		}
		return ApiStub.ok("count", added.size(), "groups", added);
	}

	private synchronized Object catalogue(ApiStub.Request r) {
		Accounts.User user = r.user();
		int start = number(r.param("start"), 0);
		int count = number(r.param("count"), 10);
		List<ObjectNode> page = new ArrayList<ObjectNode>();
		for (ObjectNode group : mGroups.values()) {
			if (page.size() < count && start-- <= 0) {
				page.add(catalogueJson(user, group));
			}
		}
		if (page.isEmpty()) {
			return ApiStub.error(ERROR_NO_ROWS, "没有更多了");
		}
		return ApiStub.ok("count", mGroups.size(), "cardunlocked",
				String.valueOf(user == null ? 0 : state(user).cards.size()), "groups", page);
	}

	private synchronized Object search(ApiStub.Request r) {
		String key = r.param("q") == null ? "" : r.param("q").trim();
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode group : mGroups.values()) {
			if (!key.isEmpty() && group.get("name").getTextValue().contains(key)) {
				found.add(catalogueJson(r.user(), group));
			}
		}
		if (found.isEmpty()) {
			return ApiStub.error(ERROR_NO_ROWS, "没有找到“" + key + "”相关的会员卡");
		}
		return ApiStub.ok("count", found.size(), "groups", found);
	}

	/** The group's brands with their descriptions, in the catalogue's order. */
	private Object brands(ApiStub.Request r) {
		ObjectNode group = mGroups.get(r.param("group_id"));
		if (group == null) {
			return ApiStub.error(ERROR_BAD_REQUEST, "没有这个集团");
		}
		List<JsonNode> brands = new ArrayList<JsonNode>();
		for (JsonNode b : seedGroup(r.param("group_id")).path("brands")) {
			ObjectNode brand = copy(b);
			brand.put("logo", mStub.baseUrl() + "groups/logo.png");
			brands.add(brand);
		}
		if (brands.isEmpty()) {
			return ApiStub.error(ERROR_NO_ROWS, "没有旗下品牌");
		}
		return ApiStub.ok("brands", brands);
	}

	/**
	 * Binds the card. A programme marked "captcha" answers the first try with a captcha picture
	 * (pic) and checks the code sent with the next; "pic": "" means bound.
	 */
	private synchronized Object bindCard(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return notLoggedIn();
		}
		String groupId = r.match.group(1);
		if (!mGroups.containsKey(groupId)) {
			return ApiStub.error(ERROR_BAD_REQUEST, "没有这个集团");
		}
		if (seedGroup(groupId).has("captcha")) {
			String code = r.param("code");
			if (code == null) {
				return ApiStub.ok("pic", newCaptcha(user));
			}
			if (!code.equals(state(user).captcha)) {
				return ApiStub.error(ERROR_WRONG_CODE, "验证码错误");
			}
			state(user).captcha = null;
		}
		String password = AES.decryptString(r.param("password"), user.encryptionKey);
		if (bind(user, groupId, r.param("username"), password) == null) {
			return ApiStub.error(ERROR_WRONG_ACCOUNT, "会员账号或密码错误");
		}
		return ApiStub.ok("pic", "");
	}

	private synchronized Object refreshCode(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return notLoggedIn();
		}
		return ApiStub.ok("pic", newCaptcha(user));
	}

	/**
	 * Card password recovery in three forms on one group + rand: card number and captcha, then the
	 * phone number the programme holds, then the account and its password (AES, the user's key).
	 */
	private synchronized Object findPassword(ApiStub.Request r) throws Exception {
		Accounts.User user = r.user();
		if (user == null) {
			return notLoggedIn();
		}
		String groupId = r.match.group(1);
		String key = groupId + "/" + r.param("rand");
		String step = r.param("step") == null ? "" : r.param("step");
		JsonNode form = r.param("form") == null || r.param("form").isEmpty() ? MAPPER.createObjectNode()
				: MAPPER.readTree(r.param("form"));
		List<Map<String, String>> fields = new ArrayList<Map<String, String>>();
		if (step.isEmpty()) {
			fields.add(field("1", "cardno", "请输入会员卡号"));
			Map<String, String> captcha = field("2", "checkcode", newCaptcha(user));
			captcha.put("input_width", "60");
			captcha.put("input_height", "24");
			fields.add(captcha);
			return recovery("1", "", fields);
		}
		if (step.equals("1")) {
			if (state(user).captcha == null || !state(user).captcha.equals(form.path("checkcode").getTextValue())) {
				return ApiStub.error(ERROR_WRONG_CODE, "验证码错误");
			}
			state(user).captcha = null;
			if (account(groupId, form.path("cardno").getTextValue()) == null) {
				return ApiStub.error(ERROR_WRONG_ACCOUNT, "会员卡号不存在");
			}
			state(user).recoveries.put(key, form.path("cardno").getTextValue());
			fields.add(field("1", "phone", "请输入预留手机号码"));
			return recovery("2", "请输入该卡预留的手机号码", fields);
		}
		JsonNode account = account(groupId, state(user).recoveries.get(key));
		if (!step.equals("2") || account == null) {
			return ApiStub.error(ERROR_BAD_REQUEST, "请重新找回密码");
		}
		if (!account.get("phone").getTextValue().equals(form.path("phone").getTextValue())) {
			return ApiStub.error(ERROR_WRONG_ACCOUNT, "手机号码与会员卡不符");
		}
		state(user).recoveries.remove(key);
		Map<String, Object> done = recovery("0", "密码已找回", fields);
		done.put("card_username", account.get("username").getTextValue());
		done.put("card_password", AES.encryptString(account.get("password").getTextValue(), user.encryptionKey));
		return done;
	}

	private static Map<String, String> field(String type, String name, String content) {
		Map<String, String> field = new LinkedHashMap<String, String>();
		field.put("type", type);
		field.put("name", name);
		field.put("input_content", content);
		return field;
	}

	private static Map<String, Object> recovery(String nextStep, String result, List<Map<String, String>> form) {
		return ApiStub.ok("account_type", "cardno", "next_step", nextStep, "result", result, "form", form);
	}

	private synchronized Object contactUs(ApiStub.Request r) {
		String name = r.param("company_name"), link = r.param("company_link");
		if (name == null || name.isEmpty() || link == null || link.isEmpty()) {
			return ApiStub.error(ERROR_BAD_REQUEST, "请填写公司名称和网址");
		}
		Map<String, String> suggestion = new LinkedHashMap<String, String>();
		for (String key : new String[] { "type", "company_name", "company_link", "comment" }) {
			suggestion.put(key, r.param(key));
		}
		suggestions.add(suggestion);
		return ApiStub.ok();
	}

	private synchronized Object mails(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return notLoggedIn();
		}
		return ApiStub.ok("emails", new ArrayList<String>(state(user).mails.keySet()));
	}

	/** Binds mailboxes ([{"mail", "password": AES with the user's key}]) that open with the password. */
	private synchronized Object addMails(ApiStub.Request r) throws Exception {
		Accounts.User user = r.user();
		if (user == null) {
			return notLoggedIn();
		}
		for (JsonNode mail : MAPPER.readTree(String.valueOf(r.param("emails")))) {
			String address = mail.path("mail").getTextValue();
			String password = AES.decryptString(mail.path("password").getTextValue(), user.encryptionKey);
			if (!StringMatchUtils.checkEmail(address)) {
				return ApiStub.error(ERROR_BAD_REQUEST, "邮箱格式不正确");
			}
			JsonNode box = mailbox(address);
			if (box == null || !box.get("password").getTextValue().equals(password)) {
				return ApiStub.error(ERROR_WRONG_ACCOUNT, "邮箱或密码错误");
			}
			state(user).mails.put(address, password);
		}
		return ApiStub.ok();
	}

	/** emails is "[a, b]" (not JSON); deleteAll "Y" unbinds every mailbox. */
	private synchronized Object deleteMails(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return notLoggedIn();
		}
		if ("Y".equals(r.param("deleteAll"))) {
			state(user).mails.clear();
			return ApiStub.ok();
		}
		String list = String.valueOf(r.param("emails")).replaceAll("^\\[|\\]$", "");
		for (String mail : list.split(",\\s*")) {
			if (state(user).mails.remove(mail) == null) {
				return ApiStub.error(ERROR_BAD_REQUEST, "该邮箱未绑定");
			}
		}
		return ApiStub.ok();
	}

	/**
	 * Scans the given bound mailboxes (updateAll "Y": all of them) and answers the groups their mail
	 * names that are not in the package yet; the scan's progress starts again from 0.
	 */
	private synchronized Object scanMails(ApiStub.Request r) throws Exception {
		Accounts.User user = r.user();
		if (user == null) {
			return notLoggedIn();
		}
		List<String> mails = new ArrayList<String>();
		if ("Y".equals(r.param("updateAll"))) {
			mails.addAll(state(user).mails.keySet());
		} else {
			for (JsonNode mail : MAPPER.readTree(String.valueOf(r.param("emails")))) {
				if (!state(user).mails.containsKey(mail.getTextValue())) {
					return ApiStub.error(ERROR_BAD_REQUEST, "该邮箱未绑定");
				}
				mails.add(mail.getTextValue());
			}
		}
		if (mails.isEmpty()) {
			return ApiStub.error(ERROR_BAD_REQUEST, "您还没有绑定邮箱");
		}
		List<String> groups = new ArrayList<String>();
		for (String mail : mails) {
			for (JsonNode id : mailbox(mail).get("groups")) {
				if (card(user, id.getTextValue()) == null && !groups.contains(id.getTextValue())) {
					groups.add(id.getTextValue());
				}
			}
		}
		state(user).scanProgress = 0;
		return ApiStub.ok("groups", groups);
	}

	/** Each poll moves the scan on by half, up to 100. */
	private synchronized Object scanProgress(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return notLoggedIn();
		}
		UserState state = state(user);
		state.scanProgress = Math.min(100, state.scanProgress + 50);
		return ApiStub.ok("progressnum", String.valueOf(state.scanProgress), "progressname",
				state.scanProgress < 100 ? "正在扫描邮件" : "扫描完成");
	}

	private JsonNode mailbox(String address) {
		for (JsonNode box : mSeed.get("mailboxes")) {
			if (box.get("mail").getTextValue().equals(address)) {
				return box;
			}
		}
		return null;
	}

	private JsonNode seedGroup(String id) {
		for (JsonNode g : mSeed.get("groups")) {
			if (g.get("id").getTextValue().equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** A copy of the object's fields (its values shared). */
	private static ObjectNode copy(JsonNode node) {
		ObjectNode copy = MAPPER.createObjectNode();
		copy.putAll((ObjectNode) node);
		return copy;
	}

	private static int number(String s, int fallback) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
