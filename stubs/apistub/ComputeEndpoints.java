/*
 * The API stand-in's points-calculator area: the hotel groups of a city that the user holds a bound
 * card of (city_group), the hotel stays the card's points buy (pointsexchange), the airlines'
 * mileage awards on a route (mileagesexchange) and the user's trips (travel/routes). The groups and
 * airlines, and the user's cards with their points or miles, are GroupEndpoints' (its catalogue and
 * the card package); seed/compute.json adds each hotel group's hotels (by the city ids of
 * res/raw/city) and each airline's routes. The trips are this area's state; a test adds them with
 * addRoute. Not part of the app.
 */
package apistub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public class ComputeEndpoints implements ApiStub.Area {

	static final int ERROR_NOT_LOGGED_IN = 2;
	static final int ERROR_BAD_REQUEST = 3;
	/** Routes per page when the app sends no count. */
	static final int PAGE_SIZE = 10;

	private static ComputeEndpoints sCurrent;

	private final JsonNode mSeed = ApiStub.seed("compute");
	/** Each user's trips, in date order. */
	private final Map<Integer, List<Map<String, String>>> mRoutes = new HashMap<Integer, List<Map<String, String>>>();

	/** The area of the stand-in's current state. */
	public static ComputeEndpoints get() {
		return sCurrent;
	}

	@Override
	public void register(ApiStub s) {
		sCurrent = this;
		s.on("POST", "2\\.3/hotels/group/exchange/city_group\\.json", this::cityGroups);
		s.on("POST", "2\\.3/hotels/group/pointsexchange\\.json", this::pointsExchange);
		s.on("POST", "2\\.3/hotels/group/mileagesexchange\\.json", this::mileagesExchange);
		s.on("POST", "2\\.3/travel/routes\\.json", this::routes);
	}

	/** Adds a trip after the user's others. */
	public synchronized void addRoute(Accounts.User user, String year, String month, String day, String time,
			String startPlace, String supplier) {
		Map<String, String> route = new LinkedHashMap<String, String>();
		route.put("year", year);
		route.put("month", month);
		route.put("day", day);
		route.put("time", time);
		route.put("start_place", startPlace);
		route.put("supplier", supplier);
		route.put("isadddate", "0");
		List<Map<String, String>> routes = mRoutes.get(user.id);
		if (routes == null) {
			routes = new ArrayList<Map<String, String>>();
			mRoutes.put(user.id, routes);
		}
		routes.add(route);
	}

	/** The points (or miles) on the user's bound card of the group, or null without one. */
	private static Long points(Accounts.User user, String groupId) {
		GroupEndpoints.Card card = user == null ? null : GroupEndpoints.get().card(user, groupId);
		if (card == null || !card.bound || !card.fields.has("cardpoint")) {
			return null;
		}
		return Long.valueOf(card.fields.get("cardpoint").get("points").getTextValue());
	}

	/** The groups the user holds a bound card of; with a city, only those with hotels there. */
	private synchronized Object cityGroups(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return ApiStub.error(ERROR_NOT_LOGGED_IN, "请先登录");
		}
		String cityId = r.param("city_id");
		boolean anyCity = cityId == null || cityId.isEmpty();
		List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
		for (ObjectNode g : GroupEndpoints.get().groups().values()) {
			String id = g.get("id").getTextValue();
			if (points(user, id) == null || !mSeed.get("hotels").has(id)) {
				continue;
			}
			long least = Long.MAX_VALUE;
			int num = 0;
			for (JsonNode h : mSeed.get("hotels").get(id)) {
				if (anyCity || cityId.equals(h.get("city").getTextValue())) {
					least = Math.min(least, nightPoints(h)[0]);
					num++;
				}
			}
			if (num > 0) {
				Map<String, Object> group = new LinkedHashMap<String, Object>();
				group.put("id", id);
				group.put("name", g.get("name").getTextValue());
				group.put("logo", g.get("logo").getTextValue());
				group.put("color", g.get("color").getTextValue());
				group.put("points", least);
				group.put("brand_num", String.valueOf(num));
				groups.add(group);
			}
		}
		return ApiStub.ok("groups", groups);
	}

	/** Points a night costs, one per room type, cheapest first. */
	private static long[] nightPoints(JsonNode hotel) {
		if (!hotel.has("rooms")) {
			return new long[] { hotel.get("points").getLongValue() };
		}
		return new long[] { hotel.get("rooms").get(0).get(1).getLongValue(),
				hotel.get("rooms").get(1).get(1).getLongValue() };
	}

	/**
	 * The group's hotels in the city (all of them without one) with the points the stay costs:
	 * nights (1 without) times the night's points, a fifth more in the peak months 7, 8 and 10.
	 */
	private synchronized Object pointsExchange(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return ApiStub.error(ERROR_NOT_LOGGED_IN, "请先登录");
		}
		String groupId = r.param("group_id");
		ObjectNode group = GroupEndpoints.get().group(groupId);
		if (group == null || !mSeed.get("hotels").has(groupId)) {
			return ApiStub.error(ERROR_BAD_REQUEST, "没有这个酒店集团");
		}
		Long points = points(user, groupId);
		if (points == null) {
			return ApiStub.error(ERROR_BAD_REQUEST, "您还没有绑定" + group.get("name").getTextValue() + "的会员卡");
		}
		int nights = number(r.param("num"), 1);
		int month = number(r.param("month"), 0);
		if (nights < 1 || nights > 10 || month < 0 || month > 12) {
			return ApiStub.error(ERROR_BAD_REQUEST, "入住月份或晚数不正确");
		}
		double factor = nights * (month == 7 || month == 8 || month == 10 ? 1.2 : 1);
		String cityId = r.param("city_id");
		List<Map<String, String>> brandpoints = new ArrayList<Map<String, String>>();
		for (JsonNode h : mSeed.get("hotels").get(groupId)) {
			if (cityId != null && !cityId.isEmpty() && !cityId.equals(h.get("city").getTextValue())) {
				continue;
			}
			long[] cost = nightPoints(h);
			Map<String, String> bp = new LinkedHashMap<String, String>();
			bp.put("name", h.get("name").getTextValue());
			bp.put("address", h.get("address").getTextValue());
			bp.put("link", h.get("link").getTextValue());
			bp.put("tel", h.get("tel").getTextValue());
			if (cost.length == 1) {
				bp.put("points", String.valueOf(Math.round(cost[0] * factor)));
				bp.put("first_points", "");
				bp.put("first_name", "");
				bp.put("second_points", "");
				bp.put("second_name", "");
			} else {
				bp.put("points", "0");
				bp.put("first_points", String.valueOf(Math.round(cost[0] * factor)));
				bp.put("first_name", h.get("rooms").get(0).get(0).getTextValue());
				bp.put("second_points", String.valueOf(Math.round(cost[1] * factor)));
				bp.put("second_name", h.get("rooms").get(1).get(0).getTextValue());
			}
			bp.put("if_exchangeable", points >= Math.round(cost[0] * factor) ? "1" : "0");
			brandpoints.add(bp);
		}
		JsonNode cardpoint = GroupEndpoints.get().card(user, groupId).fields.get("cardpoint");
		return ApiStub.ok("points", String.valueOf(points), "pointtype", cardpoint.get("pointtype").getTextValue(),
				"brandpoints", brandpoints);
	}

	/**
	 * The airlines flying between the two cities, with the miles an award costs (twice for a return)
	 * and, for the airlines the user holds a bound card of, what the card's miles buy.
	 */
	private synchronized Object mileagesExchange(ApiStub.Request r) {
		String from = r.param("from_city_id");
		String to = r.param("to_city_id");
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			return ApiStub.error(ERROR_BAD_REQUEST, "请选择出发和到达城市");
		}
		if (from.equals(to)) {
			return ApiStub.error(ERROR_BAD_REQUEST, "出发城市和到达城市不能相同");
		}
		int trips = "1".equals(r.param("if_return")) ? 2 : 1;
		Accounts.User user = r.user();
		List<Map<String, Object>> airlines = new ArrayList<Map<String, Object>>();
		int total = 0;
		for (ObjectNode a : GroupEndpoints.get().groups().values()) {
			String id = a.get("id").getTextValue();
			for (JsonNode route : mSeed.get("flights").path(id)) {
				String f = route.get(0).getTextValue(), t = route.get(1).getTextValue();
				if (!(from.equals(f) && to.equals(t) || from.equals(t) && to.equals(f))) {
					continue;
				}
				int flights = route.get(2).getIntValue();
				long economy = route.get(3).getLongValue() * trips;
				total += flights;
				Long miles = points(user, id);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("name", a.get("name").getTextValue());
				row.put("logo", a.get("logo").getTextValue());
				row.put("color", a.get("color").getTextValue());
				row.put("if_binded", miles == null ? "0" : "1");
				row.put("air_num", String.valueOf(flights));
				row.put("freq_text", "每日" + flights + "班");
				row.put("if_more", flights >= 6 ? "2" : flights < 3 ? "3" : "1");
				row.put("card_mileages", miles == null ? "" : String.valueOf(miles));
				row.put("card_mileageslevel", miles == null ? ""
						: miles >= economy * 2 ? "里程可兑换公务舱" : miles >= economy ? "里程可兑换经济舱" : "里程不足以兑换");
				row.put("least_mileages", String.valueOf(economy));
				row.put("least_upmileages", String.valueOf(economy));
				row.put("off_season", "淡季兑换经济舱 " + economy + " 里程");
				row.put("in_season", "旺季兑换经济舱 " + Math.round(economy * 1.5) + " 里程");
				row.put("link", a.get("link").getTextValue());
				row.put("tel", a.get("call").getTextValue());
				List<Map<String, String>> details = new ArrayList<Map<String, String>>();
				details.add(detail("经济舱", "", economy, miles, ""));
				details.add(detail("经济舱", "公务舱", economy, miles, "升舱需购买全价经济舱客票"));
				details.add(detail("公务舱", "", economy * 2, miles, ""));
				row.put("details", details);
				airlines.add(row);
			}
		}
		return ApiStub.ok("airlinemileages", airlines, "freq_text", total >= 6 ? "班次较多" : total >= 3 ? "班次较少" : "班次极少",
				"freq_color", total >= 6 ? "#33aa33" : total >= 3 ? "#ff8800" : "#ff4444");
	}

	private static Map<String, String> detail(String type, String typeTwo, long mileages, Long miles, String comment) {
		Map<String, String> d = new LinkedHashMap<String, String>();
		d.put("type_name", type);
		d.put("type_name_two", typeTwo);
		d.put("mileages", String.valueOf(mileages));
		d.put("if_exchangeable", miles != null && miles >= mileages ? "1" : "0");
		d.put("comment", comment);
		return d;
	}

	/** One page of the user's trips: count (10 without) from offset start. */
	private synchronized Object routes(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return ApiStub.error(ERROR_NOT_LOGGED_IN, "请先登录");
		}
		int start = number(r.param("start"), 0);
		int count = number(r.param("count"), PAGE_SIZE);
		if (start < 0 || count < 1) {
			return ApiStub.error(ERROR_BAD_REQUEST, "参数错误");
		}
		List<Map<String, String>> all = mRoutes.get(user.id);
		List<Map<String, String>> page = new ArrayList<Map<String, String>>();
		for (int i = start; all != null && i < all.size() && i < start + count; i++) {
			page.add(all.get(i));
		}
		return ApiStub.ok("routes", page);
	}

	/** The number in s, def when s is empty; -1 when it is no number. */
	private static int number(String s, int def) {
		if (s == null || s.isEmpty()) {
			return def;
		}
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
