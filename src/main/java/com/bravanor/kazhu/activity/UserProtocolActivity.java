package com.bravanor.kazhu.activity;

import android.os.Bundle;
import android.view.View;

import com.bravanor.kazhu.R;

/**
 * Shows the user agreement; its text is the string user_protocol_text of the layout.
 */
public class UserProtocolActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
	}

	public void onCancel(View v) {
		finish();
	}
}
