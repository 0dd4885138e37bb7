/*
 * Opens cards of the package and checks what the details screen fills in. The refreshed HILTON
 * card shows points, type, card number, level progress, group news and coupons. MARRIOTT has its
 * news section hidden, and an unbound card shows its bind prompt.
 */
package com.bravanor.kazhu.carddetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.bravanor.kazhu.R;

import org.junit.Test;

/** A card of the package opened, and the fixes its loading rests on. */
public class CardDetailsTest extends CardTest {

	@Test
	public void openedCardShowsPointsNumberLevelsAndNews() throws Exception {
		hiltonRefreshed();
		openCard(HILTON);
		assertEquals("希尔顿", text(details, R.id.tv_title));
		assertEquals("27100", text(details, R.id.hoteldetail_memberpoint));
		assertEquals("积分", text(details, R.id.hoteldetail_pointtype));
		// The card number line is the label, two spaces, then the number.
		assertEquals("卡号  HH20150001", text(details, R.id.cardno));
		assertEquals(View.VISIBLE, visibility(details, R.id.ll_upgradeinfo));
		// Level progress from the refreshed card: savelevelvalue 20 and uplevelvalue 40, with (晚)
		// as the unit.
		assertEquals("20", text(details, R.id.savelevelvalue));
		assertEquals("40", text(details, R.id.uplevelvalue));
		assertEquals("(晚)", text(details, R.id.uplevelsub));
		assertEquals(View.GONE, visibility(details, R.id.hoteldetail_nobindlayout));
		// three of the group's four news
		assertEquals(3, ((LinearLayout) details.findViewById(R.id.groupdiscount)).getChildCount());
		// the two coupons still to collect (the second of three is all taken)
		assertEquals("希尔顿自助晚餐8折券", text(details, R.id.coupon_name));
		assertEquals("希尔顿洗衣服务9折", text(details, R.id.coupon_name2));
		assertEquals(View.VISIBLE, visibility(details, R.id.rl_coupon2));
	}

	@Test
	public void groupWithoutNewsHidesTheNewsSection() throws Exception {
		// MARRIOTT has no news, so the whole groupdiscount layout is GONE rather than left empty.
		addCard(MARRIOTT, "MR80001234", "marriott1");
		openCard(MARRIOTT);
		assertEquals("8800", text(details, R.id.hoteldetail_memberpoint));
		assertEquals(View.GONE, visibility(details, R.id.groupdiscount));
	}

	@Test
	public void unboundCardOpensWithItsBindPrompt() throws Exception {
		addCard(HILTON, null, null);
		openCard(HILTON);
		// An unbound card shows the bind prompt and hides refresh, yet still lists the group's
		// news.
		assertEquals(View.VISIBLE, visibility(details, R.id.hoteldetail_nobindlayout));
		assertEquals(View.GONE, visibility(details, R.id.btn_refresh));
		assertTrue(((LinearLayout) details.findViewById(R.id.groupdiscount)).getChildCount() > 0);
	}
}
