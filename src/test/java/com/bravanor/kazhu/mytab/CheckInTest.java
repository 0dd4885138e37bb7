/*
 * Covers the daily check-in page opened from the My tab: a normal check-in, one after the status
 * request fails, and one answered after the page was left. Tests set up the API stub, open the
 * page with MyTabTest helpers, and wait on shown() and the button's state, since both follow
 * server answers.
 */
package com.bravanor.kazhu.mytab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.fragment.CheckInFragment;
import com.bravanor.kazhu.manager.PreferenceManager;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.Accounts;
import apistub.ApiStub;

/** The daily check-in. */
public class CheckInTest extends MyTabTest {

	Button button() {
		return (Button) find(R.id.btn_checkin);
	}

	/** The page's content (its layout_content, not the main screen's) is shown. */
	boolean shown() {
		// The page can be null before it is added and its view null before creation. Both count as
		// not shown.
		CheckInFragment page = page(CheckInFragment.class);
		return page != null && page.getView() != null
				&& page.getView().findViewById(R.id.layout_content).getVisibility() == View.VISIBLE;
	}

	@Test
	public void checkInStoresScoreAndShowsCheckedIn() {
		Accounts.User user = login();
		openMy();
		open(R.id.tl_qiandao);
		waitFor(() -> shown() && button().isEnabled());

		button().performClick();
		// Success shows the checked-in label and disables the button, with score 5 stored locally
		// and on the stub account.
		waitFor(() -> str(R.string.my_qiandao_have).equals(button().getText().toString()));
		assertFalse(button().isEnabled());
		assertEquals("5", PreferenceManager.getLoginCoinAmount());
		assertEquals("5", user.data.get("coin_amount"));
		assertTrue(CheckInFragment.isCheckSuccess);

		// back on the tab, the header shows the new score; the page now tells it is done
		tap(R.id.layout_card_discount);
		tap(R.id.layout_my);
		// Leaving the tab and coming back rebuilds the header with the new score.
		assertEquals("5", text(R.id.tv_coins));
		open(R.id.tl_qiandao);
		waitFor(() -> shown() && "今日已签到".equals(button().getText().toString()));
		assertFalse(button().isEnabled());
	}

	@Test
	public void afterAFailedStatusLoadTheServerDecides() {
		Accounts.User user = login();
		// The status GET answers 500. Its message must appear in a dialog, while the page content
		// still shows.
		ApiStub.get().on("GET", "1\\.1/user/checkin\\.json", r -> ApiStub.error(500, "服务器忙"));
		openMy();
		open(R.id.tl_qiandao);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("服务器忙", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(shown());

		// The button still works, and the server decides. A second try after reopening is refused
		// with a toast, and the score stays 5.
		button().performClick();
		waitFor(() -> str(R.string.my_qiandao_have).equals(button().getText().toString()));
		assertEquals("5", user.data.get("coin_amount"));

		tap(R.id.btn_left);
		open(R.id.tl_qiandao);
		waitFor(this::shown);
		button().performClick();
		waitForToast("今天已经签到过了");
		assertEquals("5", PreferenceManager.getLoginCoinAmount());
	}

	@Test
	public void aCheckInAnsweredAfterThePageWasLeftStillStoresTheScore() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		// The POST blocks on the latch, so the page is left before any answer. Releasing the latch
		// afterwards must still store the score.
		ApiStub.get().on("POST", "1\\.1/user/checkin\\.json", r -> {
			answer.await();
			return ApiStub.ok("score", "5");
		});
		login();
		openMy();
		open(R.id.tl_qiandao);
		waitFor(() -> shown() && button().isEnabled());
		button().performClick();
		tap(R.id.btn_left);
		answer.countDown();
		waitFor(() -> "5".equals(PreferenceManager.getLoginCoinAmount()));
	}
}
