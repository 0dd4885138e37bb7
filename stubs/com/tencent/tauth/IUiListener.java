// Stand-in for the Tencent QQ Open SDK (no registry serves it): the answer of Tencent.login.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
	void onComplete(JSONObject response);

	void onError(UiError e);

	void onCancel();
}
