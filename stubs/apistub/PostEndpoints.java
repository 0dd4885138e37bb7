/*
 * The API stand-in's discount-post area: the feed by two tags (also the keyword search), the ad
 * slot, one post, the hot search terms, the comments of a post, a card group and a hotel photo post
 * (read and add), and each user's favourite posts. Seeded from seed/posts.json; the pages, logos
 * and ad images it names are files the stand-in serves (seed/files/posts/). Not part of the app.
 */
package apistub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

public class PostEndpoints implements ApiStub.Area {

	static final int ERROR_NO_ROWS = 1;
	static final int ERROR_NOT_LOGGED_IN = 2;
	static final int ERROR_BAD_REQUEST = 3;
	/** tag_two values that select posts by their activestatus.status: 2 started, 3 ending soon, 4 ended. */
	private static final List<String> STATUS_TAGS = List.of("已开始", "将结束", "已结束");

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	private ApiStub mStub;
	private JsonNode mSeed;
	/** The posts, newest first. Each holds its "tags" (category, board) and maybe a "group_id". */
	private final List<ObjectNode> mPosts = new ArrayList<ObjectNode>();
	/** Comments newest first, by "post:", "group:" or "show:" + id. */
	private final Map<String, List<ObjectNode>> mComments = new HashMap<String, List<ObjectNode>>();
	/** The favourite post ids of each user id, the latest first. */
	private final Map<Integer, List<String>> mCollections = new HashMap<Integer, List<String>>();
	/** When a user last read a post's comments: "userId/postId" -> unix seconds. */
	private final Map<String, Long> mReadTimes = new HashMap<String, Long>();

	@Override
	public void register(ApiStub s) {
		mStub = s;
		mSeed = ApiStub.seed("posts");
		for (JsonNode post : mSeed.get("posts")) {
			mPosts.add((ObjectNode) post);
		}
		Iterator<Map.Entry<String, JsonNode>> lists = mSeed.get("comments").getFields();
		while (lists.hasNext()) {
			Map.Entry<String, JsonNode> list = lists.next();
			for (JsonNode comment : list.getValue()) {
				comments(list.getKey()).add((ObjectNode) comment);
			}
		}
		s.on("POST", "2\\.3/posts/mult/tags\\.json", this::postsByTags);
		s.on("GET", "2\\.3/slot/(\\d+)/ads\\.json", this::ads);
		s.on("POST", "2\\.3/post/(\\d+)\\.json", this::post);
		s.on("GET", "1\\.1/posts/search/hot\\.json", r -> ApiStub.ok("hots", mSeed.get("hots")));
		s.on("POST", "2\\.3/post/(\\d+)/comments\\.json", this::postComments);
		s.on("POST", "2\\.3/post/(\\d+)/comment/add\\.json", this::addPostComment);
		s.on("GET", "1\\.1/hotels/(group|show)/([^/]+)/comments\\.json",
				r -> commentPage(r, r.match.group(1) + ":" + r.match.group(2)));
		s.on("POST", "1\\.1/hotels/(group|show)/([^/]+)/comments\\.json", this::addHotelComment);
		s.on("POST", "2\\.3/user/collections/posts\\.json", this::collections);
		s.on("POST", "2\\.3/user/collections/posts/(add|delete)/(\\d+)\\.json", this::collect);
	}

	/**
	 * tag_one: empty or 所有 = any board, else a board tag or a word of the title or summary (the
	 * search). tag_two: empty or 全部 = any, 我的 (the feed's tab) or 我的订阅 (the side menu's) = the
	 * posts of the groups the user subscribed to, a status tag, or a category tag.
	 */
	/** Whether the post is of a group whose news the user takes: a card of the package subscribed to. */
	private static boolean subscribed(ObjectNode post, Accounts.User user) {
		GroupEndpoints.Card card = user == null || !post.has("group_id") ? null
				: GroupEndpoints.get().card(user, post.get("group_id").getTextValue());
		return card != null && card.fields.path("if_subscriptions").getIntValue() == 1;
	}

	private synchronized Object postsByTags(ApiStub.Request r) {
		String one = r.param("tag_one");
		String two = r.param("tag_two");
		Accounts.User user = r.user();
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode post : mPosts) {
			boolean oneMatches = one == null || one.isEmpty() || "所有".equals(one) || hasTag(post, one)
					|| post.get("title").getTextValue().contains(one) || post.get("summary").getTextValue().contains(one);
			boolean twoMatches;
			if (two == null || two.isEmpty() || "全部".equals(two)) {
				twoMatches = true;
			} else if ("我的".equals(two) || "我的订阅".equals(two)) {
				twoMatches = subscribed(post, user);
			} else if (STATUS_TAGS.contains(two)) {
				twoMatches = post.get("activestatus").get("status").getIntValue() == STATUS_TAGS.indexOf(two) + 2;
			} else {
				twoMatches = hasTag(post, two);
			}
			if (oneMatches && twoMatches) {
				found.add(out(post, user));
			}
		}
		return ApiStub.ok("posts", page(found, r), "count", found.size());
	}

	private synchronized Object ads(ApiStub.Request r) {
		List<ObjectNode> ads = new ArrayList<ObjectNode>();
		JsonNode slot = mSeed.get("ads").get(r.match.group(1));
		for (JsonNode ad : slot == null ? NODES.arrayNode() : slot) {
			ObjectNode copy = NODES.objectNode();
			copy.putAll((ObjectNode) ad);
			copy.put("image_url", url(ad.get("image_url").getTextValue()));
			ads.add(copy);
		}
		return ApiStub.ok("ads", ads);
	}

	private synchronized Object post(ApiStub.Request r) {
		ObjectNode post = find(r.match.group(1));
		return post == null ? noPost() : ApiStub.ok("post", out(post, r.user()));
	}

	/** Also marks the post's comments read for the user. */
	private synchronized Object postComments(ApiStub.Request r) {
		String id = r.match.group(1);
		if (find(id) == null) {
			return noPost();
		}
		Accounts.User user = r.user();
		if (user != null) {
			mReadTimes.put(user.id + "/" + id, System.currentTimeMillis() / 1000);
		}
		return commentPage(r, "post:" + id);
	}

	/** A page of the comments, newest first; search_time (unix seconds) leaves out later ones. */
	private synchronized Object commentPage(ApiStub.Request r, String key) {
		String time = r.param("search_time");
		List<ObjectNode> rows = new ArrayList<ObjectNode>();
		for (ObjectNode comment : comments(key)) {
			if (time == null || comment.get("time").getLongValue() <= Long.parseLong(time)) {
				rows.add(comment);
			}
		}
		return ApiStub.ok("comments", page(rows, r));
	}

	private synchronized Object addPostComment(ApiStub.Request r) {
		String id = r.match.group(1);
		if (find(id) == null) {
			return noPost();
		}
		Object comment = addComment(r, "post:" + id);
		return comment instanceof ObjectNode ? ApiStub.ok("comment", comment) : comment;
	}

	private synchronized Object addHotelComment(ApiStub.Request r) {
		Object comment = addComment(r, r.match.group(1) + ":" + r.match.group(2));
		return comment instanceof ObjectNode ? ApiStub.ok("comments", List.of(comment)) : comment;
	}

	/** The new comment (put first), or the error answer. */
	private Object addComment(ApiStub.Request r, String key) {
		Accounts.User user = r.user();
		String content = r.param("content");
		if (user == null) {
			return ApiStub.error(ERROR_NOT_LOGGED_IN, "请先登录");
		}
		if (content == null || content.trim().isEmpty()) {
			return ApiStub.error(ERROR_BAD_REQUEST, "评论内容不能为空");
		}
		long now = System.currentTimeMillis() / 1000;
		ObjectNode comment = NODES.objectNode();
		ObjectNode author = comment.putObject("user");
		author.put("display_name", user.displayName);
		author.put("icon_url", user.iconUrl == null ? "" : user.iconUrl);
		comment.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now * 1000)));
		comment.put("content", content);
		comment.put("time", now);
		comment.put("user_id", user.id);
		comments(key).add(0, comment);
		return comment;
	}

	/** The user's favourites; error 1 when the page is empty. */
	private synchronized Object collections(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return ApiStub.error(ERROR_NOT_LOGGED_IN, "请先登录");
		}
		List<ObjectNode> rows = new ArrayList<ObjectNode>();
		for (String id : collected(user)) {
			rows.add(out(find(id), user));
		}
		List<ObjectNode> page = page(rows, r);
		return page.isEmpty() ? ApiStub.error(ERROR_NO_ROWS, "暂无收藏") : ApiStub.ok("posts", page, "count", rows.size());
	}

	private synchronized Object collect(ApiStub.Request r) {
		Accounts.User user = r.user();
		if (user == null) {
			return ApiStub.error(ERROR_NOT_LOGGED_IN, "请先登录");
		}
		String id = r.match.group(2);
		List<String> ids = collected(user);
		if ("add".equals(r.match.group(1))) {
			if (find(id) == null) {
				return noPost();
			}
			ids.remove(id);
			ids.add(0, id);
		} else if (!ids.remove(id)) {
			return ApiStub.error(ERROR_BAD_REQUEST, "您没有收藏这条优惠");
		}
		return ApiStub.ok();
	}

	/** The post as the user sees it: served urls, favourite flag, comment and unread counts. */
	private ObjectNode out(ObjectNode post, Accounts.User user) {
		ObjectNode copy = NODES.objectNode();
		copy.putAll(post);
		for (String field : new String[] { "logo", "html", "link", "share_url", "share_img" }) {
			copy.put(field, url(post.get(field).getTextValue()));
		}
		ArrayNode images = copy.putArray("images");
		for (JsonNode image : post.get("images")) {
			images.add(url(image.getTextValue()));
		}
		String id = post.get("id").getTextValue();
		List<ObjectNode> comments = comments("post:" + id);
		int unread = 0;
		if (user != null) {
			Long read = mReadTimes.get(user.id + "/" + id);
			for (ObjectNode comment : comments) {
				if (comment.get("time").getLongValue() > (read == null ? 0 : read)
						&& (!comment.has("user_id") || comment.get("user_id").getIntValue() != user.id)) {
					unread++;
				}
			}
		}
		copy.put("favorite", user != null && collected(user).contains(id) ? 1 : 0);
		copy.put("comment_count", String.valueOf(comments.size()));
		copy.put("unread_count", String.valueOf(unread));
		return copy;
	}

	private boolean hasTag(ObjectNode post, String tag) {
		for (JsonNode t : post.get("tags")) {
			if (tag.equals(t.getTextValue())) {
				return true;
			}
		}
		return false;
	}

	private ObjectNode find(String id) {
		for (ObjectNode post : mPosts) {
			if (post.get("id").getTextValue().equals(id)) {
				return post;
			}
		}
		return null;
	}

	private List<ObjectNode> comments(String key) {
		List<ObjectNode> list = mComments.get(key);
		if (list == null) {
			list = new ArrayList<ObjectNode>();
			mComments.put(key, list);
		}
		return list;
	}

	private List<String> collected(Accounts.User user) {
		List<String> ids = mCollections.get(user.id);
		if (ids == null) {
			ids = new ArrayList<String>();
			mCollections.put(user.id, ids);
		}
		return ids;
	}

	/** A path of the seed becomes a file the stand-in serves. */
	private String url(String path) {
		return path.isEmpty() || path.startsWith("http") ? path : mStub.baseUrl() + path;
	}

	private static Map<String, Object> noPost() {
		return ApiStub.error(ERROR_BAD_REQUEST, "这条优惠不存在");
	}

	private static <T> List<T> page(List<T> rows, ApiStub.Request r) {
		int start = Math.min(number(r.param("start"), 0), rows.size());
		int count = number(r.param("count"), 10);
		return new ArrayList<T>(rows.subList(start, Math.min(start + count, rows.size())));
	}

	private static int number(String value, int fallback) {
		try {
			return value == null ? fallback : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
