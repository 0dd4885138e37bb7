package com.bravanor.kazhu.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.bravanor.kazhu.KaZhuApplication;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * Shares a link (or, with none, a text) to WeChat (a friend or Moments), text and a picture to
 * Weibo, or a mail. The share methods return false when the request could not be handed to the
 * other app (not installed, or a WeChat too old for Moments); the callers then show a failure toast.
 */
public class ShareUtil {
	/** The WeChat API level from which Moments can be shared to. */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/** WeChat takes thumbs of 32 KB at most; a 100×100 JPEG stays well below. */
	private static final int THUMB_SIZE = 100;

	public static boolean share2Weixin(String url, String title, String description, Bitmap thumb) {
		return share2WeixinScene(url, title, description, thumb, SendMessageToWX.Req.WXSceneSession);
	}

	/**
	 * Moments show the title only, so no description is sent.
	 */
	public static boolean share2PengYou(String url, String title, Bitmap thumb) {
		if (KaZhuApplication.getContext().getIWXAPI().getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
			return false;
		}
		return share2WeixinScene(url, title, null, thumb, SendMessageToWX.Req.WXSceneTimeline);
	}

	private static boolean share2WeixinScene(String url, String title, String description, Bitmap thumb, int scene) {
		IWXAPI api = KaZhuApplication.getContext().getIWXAPI();
		WXMediaMessage msg;
		if (TextUtils.isEmpty(url)) {
			// WeChat takes no web page without its address: with no link, the title goes as a text
			WXTextObject text = new WXTextObject();
			text.text = title;
			msg = new WXMediaMessage(text);
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			msg = new WXMediaMessage(webpage);
		}
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 85, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		return api.sendReq(req);
	}

	public static boolean share2Weibo(Activity activity, String text, Bitmap img) {
		IWeiboShareAPI api = KaZhuApplication.getContext().getIWeiboShareAPI(activity);
		if (!api.isWeiboAppInstalled()) {
			return false;
		}
		WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = new TextObject();
		message.textObject.text = text;
		if (img != null) {
			message.imageObject = new ImageObject();
			message.imageObject.setImageObject(img);
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = message;
		return api.sendRequest(request);
	}

	/**
	 * Opens the chooser of the mail apps with the subject and body filled in.
	 */
	public static void share2Email(Context context, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(intent, subject));
	}
}
