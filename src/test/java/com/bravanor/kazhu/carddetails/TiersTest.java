/*
 * Checks the tier grid opened from a card's benefits entry and the comparison table it leads to.
 * openTiers sets the tiers field and waits until the grid holds four tiers; tapTier clicks a
 * tier's card image and idles so the selection and any toast settle before the next step.
 */
package com.bravanor.kazhu.carddetails;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardCompareActivity;
import com.bravanor.kazhu.activity.CardDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The programme's card tiers, two of them compared. */
public class TiersTest extends CardTest {

	/**
	 * Set by openTiers or by a test itself; grid() reads through it, so it must be set first.
	 */
	private CardDetailsActivity tiers;

	private void openTiers() throws Exception {
		addCard(HILTON, "HH20150001", "hilton88");
		openCard(HILTON);
		tap(details, "会员权益");
		tiers = open(CardDetailsActivity.class, started(details));
		// The grid fills after the activity starts, so child indexes are usable only once all four
		// tiers exist.
		waitFor(() -> grid().getChildCount() == 4);
	}

	private ViewGroup grid() {
		return (ViewGroup) tiers.findViewById(R.id.layout_fix_grid);
	}

	private void tapTier(int index) {
		grid().getChildAt(index).findViewById(R.id.im_card).performClick();
		idle();
	}

	@Test
	public void compareTwoTiers() throws Exception {
		openTiers();
		assertEquals("蓝卡会员", ((TextView) grid().getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		tap(tiers, R.id.btn_right);
		assertEquals(View.VISIBLE, visibility(tiers, R.id.layout_begin_compare));
		tap(tiers, R.id.layout_begin_compare);
		waitForToast(string(R.string.card_details_add_first));
		// With none selected, compare asks for a first tier; with one it asks for more, and a
		// third selection after two is refused with its own toast.
		tapTier(3);
		tap(tiers, R.id.layout_begin_compare);
		waitForToast(string(R.string.card_details_add_more));
		tapTier(1);
		// Reset so the toast awaited below comes from the third tap.
		ShadowToast.reset();
		tapTier(0);
		waitForToast(string(R.string.card_details_only_2_comapre));
		tap(tiers, R.id.tv_compare);
		Intent compare = started(tiers);
		// Ids follow the tap order: tier 3 is 1044, then tier 1 is 1042.
		assertEquals("1044,1042", compare.getStringExtra("ids"));

		CardCompareActivity table = open(CardCompareActivity.class, compare);
		ViewGroup content = (ViewGroup) table.findViewById(R.id.layout_content);
		waitFor(() -> content.getChildCount() == 5);
		// the lower id first
		assertEquals("银卡会员", text(table, R.id.tv_title2));
		assertEquals("钻石会员", text(table, R.id.tv_title3));
		// Child 2 is the late-checkout row: column 1 names the benefit, columns 2 and 3 hold each
		// tier's value.
		View checkout = content.getChildAt(2);
		assertEquals("延迟退房", ((TextView) checkout.findViewById(R.id.tv_title1)).getText().toString());
		assertEquals("14:00 退房", ((TextView) checkout.findViewById(R.id.tv_title2)).getText().toString());
		assertEquals("16:00 退房", ((TextView) checkout.findViewById(R.id.tv_title3)).getText().toString());
	}

	@Test
	public void outsideCompareModeATierShowsAlone() throws Exception {
		openTiers();
		// Outside compare mode one tap opens the table with that tier alone, so the third column
		// is hidden.
		tapTier(2);
		Intent compare = started(tiers);
		assertEquals("1043", compare.getStringExtra("ids"));
		CardCompareActivity table = open(CardCompareActivity.class, compare);
		waitFor(() -> ((ViewGroup) table.findViewById(R.id.layout_content)).getChildCount() == 5);
		assertEquals(View.GONE, visibility(table, R.id.layout3));
		assertEquals("金卡会员", text(table, R.id.tv_title2));
	}

	@Test
	public void singleTierHidesCompareAndUnknownTierFails() throws Exception {
		addCard(MARRIOTT, "MR80001234", "marriott1");
		openCard(MARRIOTT);
		tap(details, "会员权益");
		tiers = open(CardDetailsActivity.class, started(details));
		waitFor(() -> grid().getChildCount() == 1);
		assertEquals(View.GONE, visibility(tiers, R.id.btn_right));

		// Id 999 is no tier of the programme, so the table shows an error dialog and adds no rows.
		CardCompareActivity table = open(CardCompareActivity.class,
				new Intent(tiers, CardCompareActivity.class).putExtra("ids", "999"));
		waitFor(() -> dialogMessage() != null);
		assertEquals("会员卡不存在", dialogMessage());
		assertEquals(0, ((ViewGroup) table.findViewById(R.id.layout_content)).getChildCount());
	}
}
