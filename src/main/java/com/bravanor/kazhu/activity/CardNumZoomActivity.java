/*
 * Shows a card number and group name, taken from the "cardnum" and "groupname" extras, in an
 * enlarged layout that closes when the user taps it.
 */
package com.bravanor.kazhu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;

public class CardNumZoomActivity extends BaseActivity implements View.OnClickListener{

	private TextView cardNum,groupName;
	private RelativeLayout rlall,rlcontent;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardnumzoom);
	}
	@Override
	protected void initViews() {
		rlall = (RelativeLayout) findViewById(R.id.rlall);
		// Both the outer and the inner layout get this listener, so a tap anywhere on them closes
		// the screen.
		rlall.setOnClickListener(this);
		rlcontent = (RelativeLayout) findViewById(R.id.rlcontent);
		rlcontent.setOnClickListener(this);
		groupName=(TextView) findViewById(R.id.groupname);
		groupName.setText(getIntent().getStringExtra("groupname"));
		cardNum=(TextView) findViewById(R.id.cardnum);
		cardNum.setText(getIntent().getStringExtra("cardnum"));
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Every listed id falls through to finish, and any other id does nothing.
		case R.id.btn_left:
		case R.id.rlall:
		case R.id.rlcontent:
			finish();
			break;
		}
	}
}
