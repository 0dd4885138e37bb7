package com.bravanor.kazhu.carddetails;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bravanor.kazhu.AppTest;
import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.BindCreditCardActivity;
import com.bravanor.kazhu.activity.CardHotelDetailsActivity;
import com.bravanor.kazhu.activity.CouponBindActivity;
import com.bravanor.kazhu.activity.CouponDetailsActivity;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.net.json.CardCollections;
import com.bravanor.kazhu.net.json.HotelGroups.HotelGroup;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import apistub.Accounts;
import apistub.GroupEndpoints;

/**
 * A logged-in user whose card package the stand-in holds; a card opens as the card package opens
 * it: the package list in CardPackageFragment's statics and the tapped card in the extras.
 */
abstract class CardTest extends AppTest {

	static final String HILTON = "104", MARRIOTT = "106";

	Accounts.User user;
	ActivityController<CardHotelDetailsActivity> controller;
	CardHotelDetailsActivity details;

	@Before
	public void resetStatics() {
		LoginActivity.isExperienceLogin = false;
		CardPackageFragment.canDelete = true;
		CardPackageFragment.deleteCard = false;
		CardPackageFragment.cardIndex = -1;
		CardPackageFragment.mCardCollections = new ArrayList<HotelGroup>();
		BindCreditCardActivity.bindSuccess = false;
		CouponBindActivity.bindSuccess = false;
		CouponDetailsActivity.isCollectOk = false;
		CardHotelDetailsActivity.addPointRefreshCardpacket = false;
		WXAPIFactory.setTestWXAppInstalled(false);
		WXAPIFactory.clearTestLastReq();
		WeiboShareSDK.setTestWeiboAppInstalled(false);
		WeiboShareSDK.clearTestLastRequest();
		user = loggedIn();
	}

	/** Puts the group's card in the package, bound to the programme account given (or not). */
	GroupEndpoints.Card addCard(String groupId, String username, String password) {
		GroupEndpoints.Card card = groups().collect(user, groupId);
		if (username != null) {
			groups().bind(user, groupId, username, password);
		}
		return card;
	}

	/** The bound Hilton card, its points once refreshed from the programme's site. */
	GroupEndpoints.Card hiltonRefreshed() {
		GroupEndpoints.Card card = addCard(HILTON, "HH20150001", "hilton88");
		apistub.CardEndpoints.get().sync(user, card, "all");
		return card;
	}

	/** The package as CardPackageFragment holds it after loading, then a tap on the group's card. */
	CardHotelDetailsActivity openCard(String groupId) throws Exception {
		List<ObjectNode> cards = new ArrayList<ObjectNode>();
		for (GroupEndpoints.Card card : groups().cards(user)) {
			cards.add(groups().cardJson(user, card));
		}
		ObjectMapper mapper = new ObjectMapper();
		CardPackageFragment.mCardCollections = mapper.readValue(
				"{\"groups\":" + mapper.writeValueAsString(cards) + "}", CardCollections.class).getGroups();
		for (int i = 0; i < cards.size(); i++) {
			if (CardPackageFragment.mCardCollections.get(i).getId().equals(groupId)) {
				CardPackageFragment.cardIndex = i;
			}
		}
		CardPackageFragment.clickCard = packageCard();
		Intent intent = new Intent(KaZhuApplication.getContext(), CardHotelDetailsActivity.class)
				.putExtra("hotelid", groupId).putExtra("hotel", copy(packageCard()));
		controller = Robolectric.buildActivity(CardHotelDetailsActivity.class, intent).setup();
		details = controller.get();
		waitFor(() -> details.findViewById(R.id.rlallcontent).getVisibility() == View.VISIBLE);
		return details;
	}

	/** The opened card's entry in the package. */
	static HotelGroup packageCard() {
		return CardPackageFragment.mCardCollections.get(CardPackageFragment.cardIndex);
	}

	/** What an extra becomes on its way to another activity. */
	@SuppressWarnings("unchecked")
	static <T extends Serializable> T copy(T object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(object);
		return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
	}

	/** Starts the activity of the intent an earlier screen started. */
	static <T extends Activity> T open(Class<T> type, Intent started) {
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** Taps the first view showing this text (where a finger on it lands: it or a parent). */
	static void tap(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The rows of a pull-to-refresh list. */
	static ListAdapter rows(Activity activity, int id) {
		ListAdapter rows = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView().getAdapter();
		return rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows;
	}

	/** The message of the last dialog shown that is not a progress dialog, or null. */
	static String dialogMessage() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
				return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
			}
		}
		return null;
	}
}
