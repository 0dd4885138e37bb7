package com.bravanor.kazhu.discount;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardDiscountDetailsActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.SearchActivity;
import com.bravanor.kazhu.activity.adapter.CardDiscountAdapter;
import com.bravanor.kazhu.net.json.Post;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import apistub.ApiStub;

/** Helpers of the discount-post tests; resets the statics these screens and the share stand-ins keep. */
public abstract class PostsTest extends AppTest {

	@Before
	public void resetStatics() {
		LoginActivity.isExperienceLogin = false;
		CardDiscountDetailsActivity.unreadcommentcount = 0;
		ReflectionHelpers.setStaticField(SearchActivity.class, "mHots", null);
		WXAPIFactory.setTestWXAppInstalled(false);
		WXAPIFactory.setTestWXAppSupportAPI(WXAPIFactory.TIMELINE_SUPPORTED_SDK_INT);
		WXAPIFactory.clearTestLastReq();
		WeiboShareSDK.setTestWeiboAppInstalled(false);
		WeiboShareSDK.clearTestLastRequest();
	}

	static String url(String path) {
		return ApiStub.get().baseUrl() + path;
	}

	static PullToRefreshListView ptr(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.listview);
	}

	static ListView list(Activity a) {
		return ptr(a).getRefreshableView();
	}

	/** The list's CardDiscountAdapter (inside the pull-to-refresh header and footer), or null. */
	static CardDiscountAdapter adapter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? (CardDiscountAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter() : null;
	}

	/** The rows the list shows (after the adapter's last change reached it), -1 before it has an adapter. */
	static int count(ListView lv) {
		return lv.getAdapter() == null ? -1 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The ids of the posts the list shows, in order. */
	static List<String> ids(ListView lv) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < count(lv); i++) {
			if (adapter(lv).getItem(i) instanceof Post) {
				ids.add(((Post) adapter(lv).getItem(i)).getId());
			}
		}
		return ids;
	}

	/** POSTs to the Java server of the stand-in (path after 2.3/) as the app would, and parses the answer. */
	static JsonNode api(String path, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url("java/2.3/" + path)).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(("token=" + URLEncoder.encode(token == null ? "" : token, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		return new ObjectMapper().readTree(c.getInputStream());
	}

	/** A post as the server gives it (for a screen opened with the "post" extra). */
	static Post post(String id, String token) throws Exception {
		return new ObjectMapper().treeToValue(api("post/" + id + ".json", token).get("post"), Post.class);
	}
}
