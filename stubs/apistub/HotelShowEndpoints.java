/*
 * The API stand-in's hotel-show area: the photo posts of a city or district (hotels/show/{type}/{place},
 * newest first, type "jiudianxiu" the photos, "jiudianaisifang" the like room), one post
 * (images/group/{id}/hotels/show), likes and reports, posting (a new group, its photos uploaded one by
 * one, then commit or rollback; a committed group is a post of its hotel's city), the cities and their
 * districts (areas/...) and the hotel search by name or around a place. Cities, districts, hotels and
 * the seeded posts come from seed/hotelshow.json; uploaded photos are served back from
 * images/photo/{id}.png. failUpload lets a test make an upload fail. Not part of the app.
 */
package apistub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;

public class HotelShowEndpoints implements ApiStub.Area {

	static final int ERROR_NO_ROWS = 1;
	static final int ERROR_NOT_LOGGED_IN = 2;
	static final int ERROR_BAD_REQUEST = 3;
	static final int ERROR_NOT_FOUND = 4;
	static final String TYPE_PHOTOS = "jiudianxiu";
	static final String TYPE_LIKE_ROOM = "jiudianaisifang";
	/** Rows per page when the app sends no count. */
	static final int PAGE_SIZE = 10;

	private static HotelShowEndpoints sCurrent;

	private final JsonNode mSeed = ApiStub.seed("hotelshow");
	private ApiStub mStub;
	/** Hotels and cities by id; a district's city by the district's id. */
	private final Map<Long, JsonNode> mHotels = new HashMap<Long, JsonNode>();
	private final Map<Long, JsonNode> mCities = new LinkedHashMap<Long, JsonNode>();
	private final Map<Long, JsonNode> mCityOfRegion = new HashMap<Long, JsonNode>();
	private final Map<Long, String> mRegionNames = new HashMap<Long, String>();
	/** The posts, newest first. */
	private final List<Post> mPosts = new ArrayList<Post>();
	/** Groups made by images/group/new and neither committed nor rolled back, by id. */
	private final Map<String, Post> mOpenGroups = new HashMap<String, Post>();
	/** The bytes of the uploaded photos, by image id. */
	private final Map<Long, byte[]> mPhotos = new HashMap<Long, byte[]>();
	private int mNextGroupId;
	private long mNextImageId = 1000;
	private int mUploads = 0;
	private int mFailingUpload = -1;
	private String mFailure = null;

	static class Post {
		String id, key, comment, date, displayName, iconUrl;
		/** The hotel's id, 0 for none; then city and district say where the post belongs. */
		long hotel, city, region;
		int owner, likes;
		final Set<Integer> likedBy = new HashSet<Integer>();
		final Set<Integer> reportedBy = new HashSet<Integer>();
		final List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
	}

	/** The area of the stand-in's current state. */
	public static HotelShowEndpoints get() {
		return sCurrent;
	}

	@Override
	public void register(ApiStub s) {
		sCurrent = this;
		mStub = s;
		for (JsonNode city : mSeed.get("cities")) {
			mCities.put(city.get("id").getLongValue(), city);
			for (JsonNode region : city.get("regions")) {
				mCityOfRegion.put(region.get("id").getLongValue(), city);
				mRegionNames.put(region.get("id").getLongValue(), region.get("name").getTextValue());
			}
		}
		for (JsonNode hotel : mSeed.get("hotels")) {
			mHotels.put(hotel.get("id").getLongValue(), hotel);
		}
		for (JsonNode n : mSeed.get("posts")) {
			JsonNode user = mSeed.get("users").get(n.get("user").getIntValue());
			Post post = new Post();
			post.id = n.get("id").getTextValue();
			post.key = n.get("key").getTextValue();
			post.comment = n.get("comment").getTextValue();
			post.date = n.get("date").getTextValue();
			post.displayName = user.get("displayName").getTextValue();
			post.iconUrl = s.baseUrl() + user.get("iconUrl").getTextValue();
			post.likes = n.get("likes").getIntValue();
			place(post, n.has("hotel") ? n.get("hotel").getLongValue() : 0, n.path("city").getLongValue());
			for (JsonNode url : n.get("images")) {
				addImage(post, s.baseUrl() + url.getTextValue());
			}
			mPosts.add(post);
			mNextGroupId = Math.max(mNextGroupId, Integer.parseInt(post.id));
		}
		s.on("GET", "1\\.1/hotels/show/(" + TYPE_PHOTOS + "|" + TYPE_LIKE_ROOM + ")/([^/]+)\\.json", this::feed);
		s.on("GET", "1\\.1/areas/cities\\.json", this::cities);
		s.on("GET", "1\\.1/areas/city/([^/]+)\\.json", this::cityByName);
		s.on("GET", "1\\.1/areas/city/(\\d+)/regions\\.json", this::regions);
		s.on("GET", "1\\.1/images/group/new\\.json", this::newGroup);
		s.on("GET", "1\\.1/images/group/(\\d+)/hotels/show\\.json", this::group);
		s.on("POST", "1\\.1/images/group/(\\d+)/hotels/show\\.json", this::groupAction);
		s.on("POST", "1\\.1/images/group/(\\d+)/hotels/show/(like|dislike)\\.json", this::like);
		s.on("POST", "1\\.1/images/group/(\\d+)/report\\.json", this::report);
		s.on("GET", "1\\.1/images/photo/(\\d+)\\.png", this::photo);
		s.on("GET", "1\\.1/hotels/search\\.json", this::searchByName);
		s.on("GET", "1\\.1/hotels/search/location\\.json", this::searchNear);
	}

	/** The upload-th photo uploaded from now on (1 = the next) is refused with this message. */
	public synchronized void failUpload(int upload, String message) {
		mFailingUpload = mUploads + upload;
		mFailure = message;
	}

	/** Photos uploaded to groups that are neither committed nor rolled back yet. */
	public synchronized int pendingPhotos() {
		int count = 0;
		for (Post group : mOpenGroups.values()) {
			count += group.images.size();
		}
		return count;
	}

	/** The users who reported the post. */
	public synchronized Set<Integer> reporters(String postId) {
		return find(postId).reportedBy;
	}

	private void place(Post post, long hotelId, long cityId) {
		post.hotel = hotelId;
		if (hotelId != 0) {
			post.region = mHotels.get(hotelId).get("region").getLongValue();
			cityId = mCityOfRegion.get(post.region).get("id").getLongValue();
		}
		post.city = cityId;
	}

	private void addImage(Post post, String url) {
		Map<String, Object> image = new LinkedHashMap<String, Object>();
		image.put("id", mNextImageId++);
		image.put("url", url);
		post.images.add(image);
	}

	private Post find(String id) {
		for (Post post : mPosts) {
			if (post.id.equals(id)) {
				return post;
			}
		}
		return null;
	}

	private Map<String, Object> json(Post post, Accounts.User user) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("id", post.id);
		map.put("isLike", user != null && post.likedBy.contains(user.id) ? 1 : 0);
		map.put("likeCount", post.likes + post.likedBy.size());
		Map<String, Object> poster = new LinkedHashMap<String, Object>();
		poster.put("displayName", post.displayName);
		poster.put("iconUrl", post.iconUrl);
		map.put("user", poster);
		map.put("hotel", post.hotel == 0 ? null : hotel(mHotels.get(post.hotel)));
		map.put("comment", post.comment);
		map.put("date", post.date);
		map.put("images", post.images);
		return map;
	}

	private static Map<String, Object> hotel(JsonNode n) {
		Map<String, Object> hotel = new LinkedHashMap<String, Object>();
		hotel.put("id", n.get("id").getLongValue());
		hotel.put("name", n.get("name").getTextValue());
		hotel.put("address", n.get("address").getTextValue());
		hotel.put("phone", n.get("phone").getTextValue());
		return hotel;
	}

	private static City city(JsonNode n) {
		return new City(n.get("id").getLongValue(), n.get("name").getTextValue());
	}

	public static class City {
		public long id;
		public String name;

		City(long id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	private static int intParam(ApiStub.Request r, String name, int byDefault) {
		String value = r.param(name);
		return value == null || value.isEmpty() ? byDefault : Integer.parseInt(value);
	}

	/** A city's posts (by the city's name) or a district's (by its name), a page of them. */
	private synchronized Object feed(ApiStub.Request r) {
		String type = r.match.group(1);
		String place = r.match.group(2);
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		int start = intParam(r, "start", 0);
		int count = intParam(r, "count", PAGE_SIZE);
		int index = 0;
		for (Post post : mPosts) {
			boolean here = place.equals(mCities.get(post.city).get("name").getTextValue())
					|| place.equals(mRegionNames.get(post.region));
			if (post.key.equals(type) && here && index++ >= start && page.size() < count) {
				page.add(json(post, r.user()));
			}
		}
		if (page.isEmpty()) {
			return ApiStub.error(ERROR_NO_ROWS, start == 0 ? "这里还没有人晒过酒店" : "没有更多了");
		}
		return ApiStub.ok("count", page.size(), "images", page);
	}

	/** All cities: the hot ones, then by the first letter of their pinyin. */
	private Object cities(ApiStub.Request r) {
		Map<String, List<City>> cities = new LinkedHashMap<String, List<City>>();
		cities.put("hot", new ArrayList<City>());
		for (char c = 'a'; c <= 'z'; c++) {
			cities.put(String.valueOf(c), new ArrayList<City>());
		}
		for (JsonNode n : mCities.values()) {
			if (n.get("hot").getBooleanValue()) {
				cities.get("hot").add(city(n));
			}
			cities.get(n.get("letter").getTextValue()).add(city(n));
		}
		cities.values().removeIf(List::isEmpty);
		return ApiStub.ok("cities", cities);
	}

	/** The cities whose name holds the given one, by id. */
	private Object cityByName(ApiStub.Request r) {
		Map<String, City> cities = new LinkedHashMap<String, City>();
		for (JsonNode n : mCities.values()) {
			if (n.get("name").getTextValue().contains(r.match.group(1))) {
				cities.put(String.valueOf(n.get("id").getLongValue()), city(n));
			}
		}
		return ApiStub.ok("cities", cities);
	}

	private Object regions(ApiStub.Request r) {
		JsonNode n = mCities.get(Long.parseLong(r.match.group(1)));
		if (n == null) {
			return ApiStub.error(ERROR_NOT_FOUND, "没有这个城市");
		}
		List<City> regions = new ArrayList<City>();
		for (JsonNode region : n.get("regions")) {
			regions.add(city(region));
		}
		return ApiStub.ok("regions", regions);
	}

	private synchronized Object newGroup(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return ApiStub.error(ERROR_NOT_LOGGED_IN, "请先登录");
		}
		Post group = new Post();
		group.id = String.valueOf(++mNextGroupId);
		group.owner = user.id;
		group.displayName = user.displayName;
		group.iconUrl = user.iconUrl;
		mOpenGroups.put(group.id, group);
		return ApiStub.ok("id", group.id);
	}

	private synchronized Object group(ApiStub.Request r) {
		Post post = find(r.match.group(1));
		if (post == null) {
			return ApiStub.error(ERROR_NOT_FOUND, "该晒图已不存在");
		}
		return ApiStub.ok("image_group", json(post, r.user()));
	}

	/** Without an action a photo upload; else commit (the group becomes a post) or rollback. */
	private synchronized Object groupAction(ApiStub.Request r) {
		Accounts.User user = r.user();
		Post group = mOpenGroups.get(r.match.group(1));
		if (user == null) {
			return ApiStub.error(ERROR_NOT_LOGGED_IN, "请先登录");
		}
		if (group == null || group.owner != user.id) {
			return ApiStub.error(ERROR_NOT_FOUND, "图片组不存在");
		}
		String action = r.param("action");
		if ("rollback".equals(action)) {
			mOpenGroups.remove(group.id);
			for (Map<String, Object> image : group.images) {
				mPhotos.remove(image.get("id"));
			}
			return ApiStub.ok();
		}
		String key = r.param("key");
		String hotelId = r.param("hotel_id");
		if (!TYPE_PHOTOS.equals(key) && !TYPE_LIKE_ROOM.equals(key)
				|| hotelId == null || !hotelId.matches("\\d+") || !mHotels.containsKey(Long.parseLong(hotelId))) {
			return ApiStub.error(ERROR_BAD_REQUEST, "请选择酒店");
		}
		if ("commit".equals(action)) {
			if (group.images.isEmpty()) {
				return ApiStub.error(ERROR_BAD_REQUEST, "请先上传图片");
			}
			mOpenGroups.remove(group.id);
			group.key = key;
			group.comment = r.param("comment");
			group.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			place(group, Long.parseLong(hotelId), 0);
			mPosts.add(0, group);
			return ApiStub.ok();
		}
		if (action != null) {
			return ApiStub.error(ERROR_BAD_REQUEST, "不支持的操作");
		}
		byte[] img = r.files.get("img");
		if (img == null || img.length == 0) {
			return ApiStub.error(ERROR_BAD_REQUEST, "没有收到图片");
		}
		if (++mUploads == mFailingUpload) {
			return ApiStub.error(500, mFailure);
		}
		addImage(group, mStub.baseUrl() + "php/1.1/images/photo/" + mNextImageId + ".png");
		mPhotos.put(mNextImageId - 1, img);
		return ApiStub.ok();
	}

	private synchronized Object photo(ApiStub.Request r) {
		byte[] photo = mPhotos.get(Long.parseLong(r.match.group(1)));
		return photo != null ? photo : ApiStub.error(ERROR_NOT_FOUND, "没有这张图片");
	}

	private synchronized Object like(ApiStub.Request r) {
		Accounts.User user = r.user();
		Post post = find(r.match.group(1));
		if (user == null) {
			return ApiStub.error(ERROR_NOT_LOGGED_IN, "请先登录");
		}
		if (post == null) {
			return ApiStub.error(ERROR_NOT_FOUND, "该晒图已不存在");
		}
		if ("like".equals(r.match.group(2)) ? !post.likedBy.add(user.id) : !post.likedBy.remove(user.id)) {
			return ApiStub.error(ERROR_BAD_REQUEST, "like".equals(r.match.group(2)) ? "您已经赞过了" : "您还没有赞过");
		}
		return ApiStub.ok();
	}

	private synchronized Object report(ApiStub.Request r) {
		Accounts.User user = r.user();
		Post post = find(r.match.group(1));
		if (user == null) {
			return ApiStub.error(ERROR_NOT_LOGGED_IN, "请先登录");
		}
		if (post == null) {
			return ApiStub.error(ERROR_NOT_FOUND, "该晒图已不存在");
		}
		if (!post.reportedBy.add(user.id)) {
			return ApiStub.error(ERROR_BAD_REQUEST, "您已经举报过了");
		}
		return ApiStub.ok();
	}

	private Object searchByName(ApiStub.Request r) {
		String q = r.param("q");
		List<JsonNode> found = new ArrayList<JsonNode>();
		for (JsonNode n : mHotels.values()) {
			if (q != null && !q.isEmpty() && n.get("name").getTextValue().contains(q)) {
				found.add(n);
			}
		}
		return hotels(r, found, "没有找到相关酒店");
	}

	/** The hotels within d metres of lat/lon, nearest first. */
	private Object searchNear(ApiStub.Request r) {
		double lat = Double.parseDouble(r.param("lat"));
		double lon = Double.parseDouble(r.param("lon"));
		double d = Double.parseDouble(r.param("d"));
		List<JsonNode> found = new ArrayList<JsonNode>();
		for (JsonNode n : mHotels.values()) {
			if (distance(n, lat, lon) <= d) {
				found.add(n);
			}
		}
		found.sort((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon)));
		return hotels(r, found, "附近没有找到酒店");
	}

	/** Metres between the hotel and lat/lon (equirectangular, fine at city scale). */
	private static double distance(JsonNode hotel, double lat, double lon) {
		double dLat = Math.toRadians(hotel.get("lat").getDoubleValue() - lat);
		double dLon = Math.toRadians(hotel.get("lon").getDoubleValue() - lon) * Math.cos(Math.toRadians(lat));
		return 6371000 * Math.sqrt(dLat * dLat + dLon * dLon);
	}

	private static Object hotels(ApiStub.Request r, List<JsonNode> found, String none) {
		int start = intParam(r, "start", 0);
		int end = Math.min(found.size(), start + intParam(r, "count", PAGE_SIZE));
		if (start >= end) {
			return ApiStub.error(ERROR_NO_ROWS, none);
		}
		List<Map<String, Object>> hotels = new ArrayList<Map<String, Object>>();
		for (JsonNode n : found.subList(start, end)) {
			hotels.add(hotel(n));
		}
		return ApiStub.ok("count", hotels.size(), "hotels", hotels);
	}
}
