/*
 * Collects feedback text and a contact email and sends them to the server through UserApi. Text
 * watchers update a remaining-character counter against a 500-character limit. They also show the
 * email clear button only while the email field has text, and enable the submit button only while
 * both fields are non-empty. On submit, the feedback must have at least 10 characters and the
 * email must pass checkEmail before a progress dialog is shown and the request is sent.
 * SendCommentCallback dismisses the dialog, shows a toast with the result and closes the screen on
 * success.
 */
package com.bravanor.kazhu.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.ProgressUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.type.TypeReference;

public class ReturnOpinionActivity extends BaseActivity implements View.OnClickListener {
	private EditText mOpinion, mEmail;
	private ImageButton mBtnback, mail_Clean;
	private Button mBtnSubmit;
	private TextView tv_Prompt;
	private ProgressDialog mProgressDialog = null;
	public static boolean isSendSucces = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_returnopinion);
	}

	@Override
	protected void initViews() {
		mBtnback = (ImageButton) findViewById(R.id.btn_left);
		mBtnback.setOnClickListener(this);
		mBtnSubmit = (Button) findViewById(R.id.btnsubmit);
		mBtnSubmit.setOnClickListener(this);
		mail_Clean = (ImageButton) findViewById(R.id.email_clean);
		mail_Clean.setOnClickListener(this);
		tv_Prompt = (TextView) findViewById(R.id.returnopinion_tips);
		mOpinion = (EditText) findViewById(R.id.returnopinion);
		mOpinion.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter is 500 minus the current length, e.g. 120 characters shows
				// "还可以输入380字".
				tv_Prompt.setText("还可以输入" + (500 - s.toString().length()) + "字");
				refreshButton();
				// The toast fires on every edit at or above 500 characters, not only when the
				// limit is first reached.
				if (s.length() >= 500) {
					showToast("您最多输入500个字哦！");
				}
			}
		});
		mEmail = (EditText) findViewById(R.id.et_emailaddress);
		mEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!s.toString().equals("")) {
					mail_Clean.setVisibility(View.VISIBLE);
				} else {
					mail_Clean.setVisibility(View.GONE);
				}
				refreshButton();
			}
		});
	}

	private boolean checkEmail(String mail) {
		boolean tag = false;
		String format = "[a-zA-Z0-9._-]+@[a-z0-9]+\\.+[a-z]+";
		try {
			Pattern pattern = Pattern.compile(format);
			Matcher matcher = pattern.matcher(mail);
			// matches() requires the whole string to fit the pattern, not just part of it.
			tag = matcher.matches();
		} catch (Exception e) {

		}
		// Stays false if anything inside the try throws.
		return tag;
	}

	private void refreshButton() {
		// Only emptiness is checked here; minimum length and email format are checked when submit
		// is tapped.
		if ("".equals(mOpinion.getText().toString()) || "".equals(mEmail.getText().toString())) {
			mBtnSubmit.setClickable(false);
			mBtnSubmit.setBackgroundResource(R.drawable.bg_button_gray_rect);
		} else {
			mBtnSubmit.setClickable(true);
			mBtnSubmit.setBackgroundResource(R.drawable.bg_button_orange_rect);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.email_clean:
			mEmail.setText("");
			break;
		case R.id.opinion_clean:
			mOpinion.setText("");
			break;
		case R.id.btnsubmit:
			// Length counts chars, so 9 characters are rejected and 10 are accepted.
			if (mOpinion.getText().toString().length() < 10) {
				showToast("反馈信息字数不得少于10个字");
				return;
			}
			if (!checkEmail(mEmail.getText().toString())) {
				showToast("请填写正确的邮箱格式，如xxx@xx.com");
				return;
			} else {
				mProgressDialog = ProgressUtils.showProgressDialog(mContext, "正在提交...", true);
				UserApi mUserApi = new UserApi();
				mUserApi.UserFeedBack(mEmail.getText().toString(), mOpinion.getText().toString(), new SendCommentCallback());
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	class SendCommentCallback extends ApiRequestImpl<KazhuResponse> {

		@Override
		public void onSuccess(KazhuResponse response) {
			ProgressUtils.dismissProgressDialog(mProgressDialog);
			showToast("提交成功！");
			// Only success closes the screen; on failure the text stays so it can be submitted
			// again.
			finish();
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mProgressDialog);
			String msg = message;
			if (TextUtils.isEmpty(message)) {
				// Used when the server gives no message of its own.
				msg = "服务器忙，稍后再试！";
			}
			showToast(msg);
		}

		@Override
		public void onToastNetworkIssue() {
			// Runs the base handling first, then adds this screen's own network message.
			super.onToastNetworkIssue();
			showToast("网络不给力，请重新尝试");
		}

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

	}
}
