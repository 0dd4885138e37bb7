// Stand-in for the Sina Weibo SDK (no registry serves it): the answer of an authorisation. The Bundle
// of onComplete holds the String values "access_token", "expires_in" (seconds), "uid" ...
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
