package com.bravanor.kazhu.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardHotelDetailsActivity;
import com.bravanor.kazhu.activity.CouponBindActivity;
import com.bravanor.kazhu.activity.CouponDetailsActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.MyCouponActivity;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.json.CardCollections;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import apistub.Accounts;
import apistub.GroupEndpoints;

/** A logged-in user with cards of the stand-in; the coupon screens opened as the app opens them. */
abstract class CouponTest extends AppTest {

	static final String HILTON = "104", MARRIOTT = "106";

	Accounts.User user;
	/** The card's page that openCard opened. */
	ActivityController<CardHotelDetailsActivity> cardPage;

	@Before
	public void resetStatics() {
		LoginActivity.isExperienceLogin = false;
		CouponDetailsActivity.isCollectOk = false;
		CouponBindActivity.bindSuccess = false;
		MyCouponActivity.isFromMyAccount = true;
		CardHotelDetailsActivity.mGroupConpons = null;
		CardPackageFragment.cardIndex = -1;
		WXAPIFactory.setTestWXAppInstalled(false);
		WXAPIFactory.clearTestLastReq();
		WeiboShareSDK.setTestWeiboAppInstalled(false);
		WeiboShareSDK.clearTestLastRequest();
		user = loggedIn();
		PreferenceManager.setCouponAmount("0"); // as the log-in answer stores it
	}

	/** Puts the group's card in the package, bound to the Hilton or Marriott account when asked. */
	void addCard(String groupId, boolean bound) {
		GroupEndpoints.get().collect(user, groupId);
		if (bound) {
			GroupEndpoints.get().bind(user, groupId, groupId.equals(HILTON) ? "HH20150001" : "MR80001234",
					groupId.equals(HILTON) ? "hilton88" : "marriott1");
		}
	}

	/** The card package as loaded, then a tap on the group's card: its page with its coupons. */
	CardHotelDetailsActivity openCard(String groupId, boolean bound) throws Exception {
		addCard(groupId, bound);
		List<ObjectNode> cards = new ArrayList<ObjectNode>();
		for (GroupEndpoints.Card card : GroupEndpoints.get().cards(user)) {
			cards.add(GroupEndpoints.get().cardJson(user, card));
		}
		ObjectMapper mapper = new ObjectMapper();
		CardPackageFragment.mCardCollections = mapper.readValue(
				"{\"groups\":" + mapper.writeValueAsString(cards) + "}", CardCollections.class).getGroups();
		CardPackageFragment.cardIndex = cards.size() - 1;
		CardPackageFragment.clickCard = CardPackageFragment.mCardCollections.get(cards.size() - 1);
		Intent intent = new Intent(KaZhuApplication.getContext(), CardHotelDetailsActivity.class)
				.putExtra("hotelid", groupId).putExtra("hotel", CardPackageFragment.clickCard);
		cardPage = Robolectric.buildActivity(CardHotelDetailsActivity.class, parcelled(intent)).setup();
		CardHotelDetailsActivity details = cardPage.get();
		waitFor(() -> details.findViewById(R.id.rlallcontent).getVisibility() == View.VISIBLE);
		return details;
	}

	/** Starts the activity of an intent, its extras copied as Android passes them. */
	static <T extends Activity> T open(Class<T> type, Intent started) {
		return Robolectric.buildActivity(type, parcelled(started)).setup().get();
	}

	/** The intent as it arrives: extras copied, not shared with the screen that started it. */
	static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	/** Taps row i of a pull-to-refresh list (after its header). */
	static void tapRow(Activity activity, int listId, int i) {
		ListView rows = rows(activity, listId);
		rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows).performClick();
	}

	/** Taps the view and opens the screen that tap started. */
	static <T extends Activity> T tapOpen(Activity from, int id, Class<T> type) {
		tap(from, id);
		return open(type, started(from));
	}

	static ListView rows(Activity activity, int listId) {
		return ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
	}

	/** The rows of a pull-to-refresh list, its header and footer left out. */
	static int rowCount(Activity activity, int listId) {
		ListView rows = rows(activity, listId);
		return rows.getAdapter() == null ? 0
				: rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	/** The text of a view of row i of a pull-to-refresh list. */
	static String rowText(Activity activity, int listId, int i, int viewId) {
		ListView rows = rows(activity, listId);
		View row = rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows);
		return ((TextView) row.findViewById(viewId)).getText().toString();
	}

	static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
