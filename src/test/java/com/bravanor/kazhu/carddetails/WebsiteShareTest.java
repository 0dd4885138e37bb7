/*
 * Covers the details actions that leave the app: the auto-login switch and the programme website,
 * sharing, and calling the hotline. The website case follows the login script chain by firing
 * onPageFinished by hand and advancing the main looper's clock, since each script is loaded after
 * a delay. Sharing uses the share libraries' test hooks to mark an app installed and capture the
 * last request, and edits to the stub's group or cards set up the failure cases.
 */
package com.bravanor.kazhu.carddetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.CardDetailWebViewActivity;
import com.bravanor.kazhu.activity.WebViewActivity;
import com.bravanor.kazhu.net.json.JsLogin;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiStub;
import apistub.GroupEndpoints;

/** The programme website with auto-login, sharing the card, calling the hotline. */
public class WebsiteShareTest extends CardTest {

	@Test
	public void autoLoginOnThenTheWebsiteRunsTheServersScriptsWithThePassword() throws Exception {
		GroupEndpoints.Card card = addCard(HILTON, "HH20150001", "hilton88");
		openCard(HILTON);
		CompoundButton toggle = (CompoundButton) details.findViewById(R.id.btn_switch);
		assertEquals(View.VISIBLE, toggle.getVisibility());
		// A new card starts with auto-login off; one click turns it on, stored as text "1" on the
		// stub card and in the package copy.
		assertFalse(toggle.isChecked());
		toggle.performClick();
		waitForToast(string(R.string.card_details_autologin_success));
		assertEquals("1", card.fields.get("if_allowjslogin").getTextValue());
		assertEquals("1", packageCard().getIf_allowjslogin());

		tap(details, R.id.btn_webview);
		// The tap does not start the website intent synchronously, so it is awaited before being
		// taken.
		waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
		Intent started = started(details);
		JsLogin login = (JsLogin) started.getSerializableExtra("JsLogin");
		assertEquals(ApiStub.get().baseUrl() + "jslogin/104.html", login.getUrl());
		CardDetailWebViewActivity site = open(CardDetailWebViewActivity.class, started);
		WebView web = (WebView) site.findViewById(R.id.webwiew);
		assertEquals(login.getUrl(), shadowOf(web).getLastLoadedUrl());
		// each loaded page runs the next script after its wait
		shadowOf(web).getWebViewClient().onPageFinished(web, login.getUrl());
		// One second brings the first script, which fills account and password; after the next
		// finished page, two seconds bring the form submit.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String js = shadowOf(web).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:document.getElementById('username').value='HH20150001';"));
		assertTrue(js, js.contains(".value='hilton88';"));
		shadowOf(web).getWebViewClient().onPageFinished(web, login.getUrl());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("javascript:document.getElementById('loginform').submit();", shadowOf(web).getLastLoadedUrl());

		// Turned off again, the website opens as a plain WebViewActivity on the group's home URL.
		toggle.performClick();
		waitForToast(string(R.string.card_details_unautologin_success));
		assertEquals("0", card.fields.get("if_allowjslogin").getTextValue());
		tap(details, R.id.btn_webview);
		Intent plain = started(details);
		assertEquals(WebViewActivity.class.getName(), plain.getComponent().getClassName());
		assertEquals("http://www.group104.example", plain.getDataString());
	}

	@Test
	public void failedSwitchIsPutBackWithoutAnotherRequest() throws Exception {
		GroupEndpoints.Card card = addCard(HILTON, "HH20150001", "hilton88");
		openCard(HILTON);
		// the card left the package meanwhile (another phone)
		groups().cards(user).remove(card);
		CompoundButton toggle = (CompoundButton) details.findViewById(R.id.btn_switch);
		// Reset so the count below holds only toasts from this click.
		ShadowToast.reset();
		toggle.performClick();
		waitForToast(string(R.string.card_details_autologin_fail));
		// The failed request puts the switch back to unchecked.
		assertFalse(toggle.isChecked());
		// The sleep and idle let any delayed work finish; one toast in all shows that putting the
		// switch back produced no second result.
		Thread.sleep(500);
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void shareToWeChatMomentsAndWeibo() throws Exception {
		addCard(HILTON, "HH20150001", "hilton88");
		openCard(HILTON);
		tap(details, R.id.sharetext);
		assertEquals(View.VISIBLE, visibility(details, R.id.rl_share));
		// Without the app marked installed, sharing ends in a failure toast.
		tap(details, "微信好友");
		waitForToast(string(R.string.share_failed));

		WXAPIFactory.setTestWXAppInstalled(true);
		tap(details, "微信好友");
		waitFor(() -> WXAPIFactory.getTestLastReq() != null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getTestLastReq();
		// Friends use the session scene and moments the timeline scene; the message title is the
		// group's name.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("希尔顿", req.message.title);
		// Cleared so the next wait sees the moments request, not this one.
		WXAPIFactory.clearTestLastReq();
		tap(details, "朋友圈");
		waitFor(() -> WXAPIFactory.getTestLastReq() != null);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.getTestLastReq()).scene);

		WeiboShareSDK.setTestWeiboAppInstalled(true);
		tap(details, "新浪微博");
		waitFor(() -> WeiboShareSDK.getTestLastRequest() != null);
		String text = ((SendMultiMessageToWeiboRequest) WeiboShareSDK.getTestLastRequest()).multiMessage.textObject.text;
		// The Weibo text names both the group and the card's tier.
		assertTrue(text, text.contains("希尔顿旗下的金卡会员会员卡"));
		tap(details, R.id.cancelshare);
		assertEquals(View.GONE, visibility(details, R.id.rl_share));
	}

	@Test
	public void callTheHotline() throws Exception {
		addCard(HILTON, "HH20150001", "hilton88");
		openCard(HILTON);
		tap(details, "电话");
		// The phone entry opens an overlay with the hotline; tapping the number starts ACTION_CALL
		// with a tel: URI and closes the overlay.
		assertEquals(View.VISIBLE, visibility(details, R.id.hoteldetail_transparency));
		assertEquals("热线电话：400-800-0104", text(details, R.id.btn_phone));
		tap(details, R.id.btn_phone);
		Intent call = started(details);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-800-0104", call.getDataString());
		assertEquals(View.GONE, visibility(details, R.id.hoteldetail_transparency));
	}

	@Test
	public void groupWithoutHotlineSaysSo() throws Exception {
		// An empty call field makes the phone button toast instead of starting any intent.
		groups().group(HILTON).put("call", "");
		addCard(HILTON, "HH20150001", "hilton88");
		openCard(HILTON);
		tap(details, "电话");
		tap(details, R.id.btn_phone);
		waitForToast(string(R.string.card_details_no_tel));
		assertNull(started(details));
	}
}
