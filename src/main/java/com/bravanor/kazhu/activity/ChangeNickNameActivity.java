/*
 * Lets the user edit a nickname and submit it through UserApi. Clicks on the back, clear and
 * submit views all go to onClick, and a text watcher shows the clear button when the field holds
 * text and hides it when empty. Submitting asks ChangeNameHandler to show a progress dialog,
 * stores the entered text in nickname and sends the request with an updateNicknameCallback. On
 * success the callback returns that stored nickname to the caller as the "nickname" result extra
 * and closes the screen. On failure it shows an error dialog and leaves the screen open.
 */
package com.bravanor.kazhu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;

import org.codehaus.jackson.type.TypeReference;

public class ChangeNickNameActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Message codes for ChangeNameHandler; onClick only ever sends HANDLER_SHOW_PROGRESS.
	 */
	private static final int HANDLER_CHANGE_NAME = 1;
	private static final int HANDLER_SHOW_PROGRESS = 2;

	private ImageButton mBtback;
	private ImageButton mBtClear;
	private EditText mNickName;
	private Button mBtchange;
	/**
	 * Text sent with the latest update request; the success callback puts this copy into the
	 * result intent.
	 */
	private String nickname;
	private ChangeNameHandler mHandler = null;
	private ProgressDialog mProgressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new ChangeNameHandler();
		setContentView(R.layout.activity_change_nickname);
	}

	@Override
	protected void initViews() {
		// Requires the layout set in onCreate, since findViewById returns null without it.
		mBtchange = (Button) findViewById(R.id.btchangename);
		mBtchange.setOnClickListener(this);

		mBtback = (ImageButton) findViewById(R.id.btn_back);
		mBtback.setOnClickListener(this);

		mBtClear = (ImageButton) findViewById(R.id.name_clean);
		mBtClear.setOnClickListener(this);

		mNickName = (EditText) findViewById(R.id.etnickname);
		mNickName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String pwdTemp = s.toString();
				if (!pwdTemp.toString().equals("")) {
					mBtClear.setVisibility(View.VISIBLE);
				} else {
					mBtClear.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class ChangeNameHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			String message;
			switch (msg.what) {
			case HANDLER_CHANGE_NAME:

				break;
			case HANDLER_SHOW_PROGRESS:
				// onClick sends this code with no obj, so message is null here. If no dialog is
				// showing, TextUtils.isEmpty(null) is true and the R.string.operating text is
				// used; if one is showing, setMessage receives null.
				message = (String) msg.obj;
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.setMessage(message);
				} else {
					if (TextUtils.isEmpty(message)) {
						message = mContext.getString(R.string.operating);
					}
					mProgressDialog = ProgressUtils.showProgressDialog(mContext,
							message, false);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.name_clean:
			mNickName.setText("");
			break;
		case R.id.btchangename:
			// An empty field opens a tip dialog instead of sending a request; text made only of
			// spaces is not treated as empty.
			if(!mNickName.getText().toString().equals("")) {
				mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
				UserApi userApi = new UserApi();
				userApi.updateNickname(mNickName.getText().toString(), new ChangeNickNameActivity.updateNicknameCallback());
				// The success callback uses this stored text rather than reading the field again.
				nickname = mNickName.getText().toString();
			} else {
				new AlertDialog.Builder(mContext)
					.setTitle(R.string.dialog_title_tip)
					.setMessage("昵称不能为空！")
					.setPositiveButton(R.string.button_ok, null).create().show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}


	class updateNicknameCallback extends ApiRequestImpl<KazhuResponse> {

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			// Dismisses through ProgressUtils using the handler and the dialog that
			// ChangeNameHandler stored, then reports RESULT_OK with the stored nickname.
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			showToast("修改昵称成功");

			Intent resultIntent = new Intent();
			resultIntent.putExtra("nickname", nickname);

			setResult(RESULT_OK, resultIntent);
			finish();
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			// A missing server message falls back to a fixed failure text before the error dialog
			// is shown, and the screen stays open so the user can retry.
			if (TextUtils.isEmpty(message)) {
				message = "修改昵称失败";
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}
	}
}
