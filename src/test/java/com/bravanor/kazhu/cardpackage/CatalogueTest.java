/*
 * Tests the add-card catalogue against the stubbed server. The catalogue shows per-category counts
 * of added and total groups, with "new" marks. The tests cover opening a category, keyword search,
 * a group's introduction (brands, benefits page, website, hotline call, add), the suggestion form
 * for a missing programme, and the separate search screen that adds a group and reports back. Each
 * test seeds the server through loggedIn() and groups(), opens a screen with Robolectric, and
 * builds each following screen from the intent the previous one started. Assertions then read both
 * the views and the stub's recorded state.
 */
package com.bravanor.kazhu.cardpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.AddCardActivity;
import com.bravanor.kazhu.activity.BindCreditCardActivity;
import com.bravanor.kazhu.activity.ContactUsActivity;
import com.bravanor.kazhu.activity.GroupIntroductionActivity;
import com.bravanor.kazhu.activity.SearchCardHotelActivity;
import com.bravanor.kazhu.activity.WebViewActivity;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.Accounts;

/** The catalogue, its search, a programme's introduction, suggestions, the search screen. */
public class CatalogueTest extends CardScreens {

	static ListView groupList(Activity a) {
		// One list view serves every category and the search results.
		return (ListView) a.findViewById(R.id.listview_district);
	}

	static ActivityController<AddCardActivity> openCatalogue() {
		ActivityController<AddCardActivity> controller = Robolectric.buildActivity(AddCardActivity.class).setup();
		// The counts load after setup; waiting for the hotel-group total means the tests read
		// filled fields.
		waitFor(() -> visibility(controller.get(), R.id.totolnum_hg) == View.VISIBLE);
		return controller;
	}

	static void search(AddCardActivity add, String key) {
		EditText box = (EditText) add.findViewById(R.id.searchbox);
		// onEditorAction with IME_ACTION_SEARCH fires the box's action as the keyboard's search
		// key would; idle() then runs the work it posted.
		box.setText(key);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		idle();
	}

	@Test
	public void categoriesWithCountsNewMarksAndSearch() {
		Accounts.User user = loggedIn();
		// 104 is a hotel group and 267 an airline, so the catalogue should count one added in each
		// of those two categories.
		groups().collect(user, "104");
		groups().collect(user, "267");
		ActivityController<AddCardActivity> catalogue = openCatalogue();
		AddCardActivity add = catalogue.get();
		// Each pair of texts joins into "added/total", e.g. 1 added of 23 hotel groups; the
		// total's text supplies the slash.
		assertEquals("1/23", text(add, R.id.tv_addednum_hg) + text(add, R.id.totolnum_hg));
		assertEquals("1/17", text(add, R.id.tv_addednum_ag) + text(add, R.id.totolnum_ag));
		assertEquals("0/2", text(add, R.id.tv_addednum_cr) + text(add, R.id.totolnum_cr));
		assertEquals("0/5", text(add, R.id.tv_addednum_tw) + text(add, R.id.totolnum_tw));
		assertEquals(View.VISIBLE, visibility(add, R.id.hotelgroupnew));
		assertEquals(View.GONE, visibility(add, R.id.aviationnew));

		// Car rental lists 2 groups; btn_left then goes back to the categories.
		add.findViewById(R.id.carrental).performClick();
		assertEquals(2, groupList(add).getAdapter().getCount());
		add.findViewById(R.id.btn_left).performClick();
		add.findViewById(R.id.travelweb).performClick();
		// The travel-web row for 龙腾出行 carries a new icon, and tapping its name starts that group's
		// screen with groupid 287.
		View longTeng = row(groupList(add), R.id.tv_hotel_name, "龙腾出行");
		assertEquals(View.VISIBLE, longTeng.findViewById(R.id.newicon).getVisibility());
		longTeng.findViewById(R.id.tv_hotel_name).performClick();
		assertEquals("287", nextStarted().getStringExtra("groupid"));
		// Returning from the started screen and going back to the categories clears the travel-web
		// new mark.
		catalogue.pause().resume();
		add.onBackPressed();
		assertEquals(View.GONE, visibility(add, R.id.travelwebnew));

		add.findViewById(R.id.hotelgroup).performClick();
		search(add, "希尔顿");
		// Searching inside hotel groups keeps all 23 rows and puts the match first, and reopening
		// the category afterwards still shows all 23.
		assertEquals(23, groupList(add).getAdapter().getCount());
		assertEquals("希尔顿", CardPackageTest.name(groupList(add), 0));
		add.onBackPressed();
		add.findViewById(R.id.hotelgroup).performClick();
		assertEquals(23, groupList(add).getAdapter().getCount());

		add.onBackPressed();
		search(add, "航空");
		// From the category screen, "航空" matches the 17 airline groups; a name with no match
		// yields only the toast.
		assertEquals(17, groupList(add).getAdapter().getCount());
		search(add, "不存在的卡");
		assertEquals("集团不存在：该集团尚未收录，但我们已经了解您的需求，敬请期待！", toast());
	}

	@Test
	public void introductionBrandsBenefitsCallWebsiteAndAdd() {
		loggedIn();
		AddCardActivity add = openCatalogue().get();
		add.findViewById(R.id.hotelgroup).performClick();
		row(groupList(add), R.id.tv_hotel_name, "希尔顿").findViewById(R.id.tv_hotel_name).performClick();
		// The introduction is built from the intent the catalogue started, so it receives the
		// group the row carried.
		GroupIntroductionActivity intro = Robolectric.buildActivity(GroupIntroductionActivity.class, nextStarted())
				.setup().get();
		assertEquals("希尔顿", text(intro, R.id.tv_title));
		assertEquals(View.VISIBLE, visibility(intro, R.id.btn_right));

		intro.findViewById(R.id.btnbrands).performClick();
		// Brands load asynchronously; the list must reach two children before the first brand's
		// name and text are read.
		waitFor(() -> childCount(intro, R.id.brandlist) == 2);
		assertEquals("希尔顿逸林", ((TextView) intro.findViewById(R.id.brandname)).getText().toString());
		assertEquals("入住即赠暖心曲奇。", ((TextView) intro.findViewById(R.id.brandintro)).getText().toString());

		intro.findViewById(R.id.btnbenefits).performClick();
		// Benefits opens the in-app web view on the group's points page, while the website opens
		// its home page.
		Intent benefits = nextStarted();
		assertEquals(WebViewActivity.class.getName(), benefits.getComponent().getClassName());
		assertEquals("http://www.group104.example/points", benefits.getDataString());
		intro.findViewById(R.id.officalweb).performClick();
		assertEquals("http://www.group104.example", nextStarted().getDataString());
		intro.findViewById(R.id.officaltele).performClick();
		// The hotline first asks for confirmation; only the positive button starts ACTION_CALL
		// with a tel: URI of the same number.
		assertEquals("您确定拨打电话:400-800-0104 吗？", dialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-0104", call.getDataString());

		// The right button adds the group by opening the bind screen with the group's name as an
		// extra.
		intro.findViewById(R.id.btn_right).performClick();
		Intent bind = nextStarted();
		assertEquals(BindCreditCardActivity.class.getName(), bind.getComponent().getClassName());
		assertEquals("希尔顿", bind.getStringExtra("member_groupname"));

		add.onBackPressed();
		add.findViewById(R.id.hotelgroup).performClick();
		row(groupList(add), R.id.tv_hotel_name, "万豪").findViewById(R.id.tv_hotel_name).performClick();
		GroupIntroductionActivity marriott = Robolectric.buildActivity(GroupIntroductionActivity.class, nextStarted())
				.setup().get();
		// This group's brands button has a different id, and with no sub-brands it gives only a
		// toast.
		marriott.findViewById(R.id.group_btnbrands).performClick();
		waitFor(() -> "暂无子品牌".equals(toast()));
	}

	@Test
	public void suggestAMissingProgramme() {
		loggedIn();
		ActivityController<AddCardActivity> catalogue = openCatalogue();
		catalogue.get().findViewById(R.id.layout_tips).performClick();
		Intent started = nextStarted();
		assertEquals(ContactUsActivity.class.getName(), started.getComponent().getClassName());
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class, started).setup().get();
		((EditText) contact.findViewById(R.id.et_corpname)).setText("蓝天航空");
		// With only the company name filled, submitting is refused by a toast; pass(100) lets the
		// toast post.
		contact.findViewById(R.id.btn_right).performClick();
		pass(100);
		assertEquals("大神你好像漏了什么！", toast());

		contact.findViewById(R.id.aviation).performClick();
		((EditText) contact.findViewById(R.id.et_webaddress)).setText("http://www.lantian.example");
		((EditText) contact.findViewById(R.id.et_remark)).setText("常飞这家");
		contact.findViewById(R.id.btn_right).performClick();
		// A complete form is sent and the form finishes. The aviation choice reaches the stub as
		// type "2", next to the company name.
		waitFor(contact::isFinishing);
		assertEquals("2", groups().suggestions.get(0).get("type"));
		assertEquals("蓝天航空", groups().suggestions.get(0).get("company_name"));
		// The thank-you toast appears after the catalogue resumes, not while the form is closing.
		catalogue.pause().resume();
		pass(100);
		assertEquals("非常感谢，我们会慎重考虑您的建议", toast());
	}

	@Test
	public void searchScreenAddsAGroupTheCatalogueAndPackageShow() {
		Accounts.User user = loggedIn();
		AddCardActivity add = openCatalogue().get();
		add.findViewById(R.id.btn_right).performClick();
		// The search screen is started for a result, so the catalogue can later be handed
		// RESULT_OK.
		Intent searchIntent = shadowOf(add).getNextStartedActivityForResult().intent;
		ActivityController<SearchCardHotelActivity> searching = Robolectric.buildActivity(SearchCardHotelActivity.class,
				searchIntent).setup();
		SearchCardHotelActivity search = searching.get();
		((EditText) search.findViewById(R.id.et_search)).setText("不存在");
		// Looper time passes after each text change before the toast or the result list is
		// awaited.
		pass(600);
		waitFor(() -> toast().startsWith("没有找到"));
		((EditText) search.findViewById(R.id.et_search)).setText("希尔");
		pass(600);
		ListView found = (ListView) search.findViewById(R.id.listview);
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		row(found, R.id.tv_name, "希尔顿").findViewById(R.id.btn_add).performClick();
		BindCreditCardActivity bind = Robolectric.buildActivity(BindCreditCardActivity.class, nextStarted()).setup()
				.get();
		assertEquals("希尔顿", text(bind, R.id.tv_title));
		// Skipping the binding still adds the card, both on the stub and in the package fragment's
		// static list.
		bind.findViewById(R.id.skipbindadd).performClick();
		waitFor(bind::isFinishing);
		assertEquals("104", groups().cards(user).get(0).groupId);
		assertEquals("104", CardPackageFragment.mCardCollections.get(0).getId());

		// On resume, the search screen has set RESULT_OK, and the row's button now shows the
		// "added" label.
		searching.pause().resume();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals(add.getString(R.string.card_package_added),
				((TextView) row(found, R.id.tv_name, "希尔顿").findViewById(R.id.btn_add)).getText().toString());
		// Delivering that result to the catalogue refreshes its counts, so the hotel groups show 1
		// added.
		shadowOf(add).receiveResult(searchIntent, Activity.RESULT_OK, null);
		waitFor(() -> "1".equals(text(add, R.id.tv_addednum_hg)));
		assertTrue(groups().card(user, "104") != null);
	}
}
