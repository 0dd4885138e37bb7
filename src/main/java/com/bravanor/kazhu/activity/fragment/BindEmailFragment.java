/*
 * Lets the user bind an email address and password to their account. As the address is typed, a
 * list under the field suggests common mail domains, and tapping one completes the address. The
 * add button checks that both fields are filled and the address is well formed, then sends them
 * through UserApi.bindEmail. A checkbox decides whether that button can be clicked.
 * BindEmailCallback receives the result, dismisses the progress dialog and, on success, posts
 * messages to CheckinHandler that pass the new address to the card package fragment and remove
 * fragments, or finishes the host activity when it is not KazhuActivity.
 */
package com.bravanor.kazhu.activity.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.KazhuActivity;
import com.bravanor.kazhu.activity.UserProtocolActivity;
import com.bravanor.kazhu.activity.adapter.AutoHintEmailAdapter;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.StringMatchUtils;
import com.bravanor.kazhu.util.Utils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.codehaus.jackson.type.TypeReference;

public class BindEmailFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Message codes for CheckinHandler; the callback posts them so their work runs on the
	 * handler's thread.
	 */
	private final static int HANDLER_REFRESH = 1;
	private final static int HANDLER_UPDATE_CARDPACKET = 2;
	private final static int HANDLER_SHOW_PROGRESS = 3;
	private static final int HANDLER_CLOSE = 4;

	private ImageView mCheck;
	private Button mBtAddEmail;
	private EditText mEmail;
	private EditText mPassword;
	private TextView mUserPro;
	private ImageButton mBtnBack;
	private ListView autoHint;

	private ProgressDialog mProgressDialog = null;
	private CheckinHandler mHandler = null;
	/**
	 * Address that was submitted; onSuccess copies it into emaillist.
	 */
	private String mail;
	private ArrayList<String> emaillist;

	/**
	 * Mirrors the checkbox, which starts checked; while false the add button is not clickable and
	 * is shown gray.
	 */
	private boolean ischeck = true;
	/**
	 * Domain suffixes offered as suggestions, shown in this order after filtering.
	 */
	String[] aotuMail = { "qq.com", "163.com", "gmail.com", "hotmail.com",
			"126.com", "sohu.com", "sina.com", "foxmail.com", "vip.qq.com",
			"21cn.com", "tom.com", "aliyun.com", "yeah.net", "vendor.example" };
	/**
	 * Suggestions currently shown; onItemClick uses the clicked position as an index into this
	 * list.
	 */
	ArrayList<String> mailList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created with no Looper argument, so the handler binds to the thread running onCreate,
		// the main thread, and messages it receives can touch views.
		mHandler = new CheckinHandler();
		emaillist = new ArrayList<String>();
		// ADJUST_PAN makes the window pan to keep the focused field visible when the keyboard
		// opens, instead of resizing the layout.
		mContext.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_bind_email, null);
		mCheck = (ImageView) view.findViewById(R.id.ivcheck);
		mCheck.setOnClickListener(this);
		mCheck.setEnabled(true);
		mBtAddEmail = (Button) view.findViewById(R.id.btaddemail);
		mBtAddEmail.setOnClickListener(this);
		mEmail = (EditText) view.findViewById(R.id.emailaccount);

		mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the field gains focus, suggestions are rebuilt from its current text; when
				// it loses focus, they are hidden.
				if (hasFocus) {
					String result = ((EditText) v).getText().toString();
					autoHintMail(result);
				} else {
					autoHint.setVisibility(View.INVISIBLE);
				}

			}
		});
		mEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String result = s.toString();
				autoHintMail(result);
			}
		});
		mPassword = (EditText) view.findViewById(R.id.etpassword);

		mUserPro = (TextView) view.findViewById(R.id.userprotocol);
		mUserPro.setOnClickListener(this);

		mBtnBack = (ImageButton) view.findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		autoHint = (ListView) view.findViewById(R.id.autohintlist);
		autoHint.setVisibility(View.INVISIBLE);
		autoHint.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mEmail.getText().toString().split("@").length == 0) {
					mEmail.setText("@" + mailList.get(position));
				} else if (mEmail.getText().toString().split("@").length == 1) {
					if (mEmail.getText().toString().startsWith("@")) {
						mEmail.setText("@" + mailList.get(position));
					} else {
						mEmail.setText(mEmail.getText().toString()
								.split("@")[0].trim()
								+ "@" + mailList.get(position));
						mEmail.setSelection(mEmail.getText().toString().length());
					}
				} else {
					mEmail.setText(mEmail.getText().toString().split("@")[0].trim() + "@" + mailList.get(position));
					mEmail.setSelection(mEmail.getText().toString().length());
				}
				// setText runs the TextWatcher again, and for a domain not ending in ".com" (such
				// as "yeah.net") that would show the list again, so it is hidden here afterwards.
				autoHint.setVisibility(View.INVISIBLE);
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
		switch (v.getId()) {

		// Toggles the agreement checkbox and makes the add button clickable, with an orange or
		// gray background, to match it.
		case R.id.ivcheck:
			if (ischeck) {
				ischeck = false;
				mCheck.setImageResource(R.drawable.uncheck);
				mBtAddEmail.setClickable(false);
				mBtAddEmail.setBackgroundResource(R.drawable.bg_button_gray_round);
			} else {
				ischeck = true;
				mCheck.setImageResource(R.drawable.checked);
				mBtAddEmail.setClickable(true);
				mBtAddEmail.setBackgroundResource(R.drawable.bg_button_orange_round);
			}
			break;
		case R.id.userprotocol:
			Intent intent = new Intent(mContext, UserProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_back:
			// Compares the exact class, so a subclass of KazhuActivity takes the back stack
			// branch. In KazhuActivity the fragment is removed directly.
			if (getActivity().getClass().equals(KazhuActivity.class)) {
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				fragmentManager.beginTransaction().remove(this).commit();
			} else {
				FragmentManager fragmentManager = getActivity()
						.getSupportFragmentManager();
				fragmentManager.popBackStack();
			}
			break;
		case R.id.btaddemail:
			// Emptiness is tested on the raw text, so whitespace-only input counts as filled. The
			// address is validated only when both fields are non-empty.
			if (!mEmail.getText().toString().equals("")
					&& !mPassword.getText().toString().equals("")) {
				if (StringMatchUtils.checkEmail(mEmail.getText().toString())) {
					// The empty message carries no text, so the handler shows its default progress
					// text.
					mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
					dismissInput();
					new UserApi().bindEmail(mEmail.getText().toString(),
							mPassword.getText().toString(),
							new BindEmailCallback());
					mail = mEmail.getText().toString();
				} else {
					new AlertDialog.Builder(mContext)
							.setTitle(R.string.dialog_title_tip)
							.setMessage("邮箱格式不正确")
							.setPositiveButton(R.string.button_ok, null)
							.create().show();
				}
			} else if (mEmail.getText().toString().equals("")) {
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.dialog_title_tip)
						.setMessage("请输入邮箱")
						.setPositiveButton(R.string.button_ok, null).create()
						.show();
			} else if (!mEmail.getText().toString().equals("")
					&& mPassword.getText().toString().equals("")) {
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.dialog_title_tip)
						.setMessage("请输入密码")
						.setPositiveButton(R.string.button_ok, null).create()
						.show();
			}
			break;
		}

	}

	/**
	 * Hides the soft keyboard only when some view has focus and the input method is active, since
	 * the window token comes from the focused view.
	 */
	public void dismissInput() {
		if (getActivity().getCurrentFocus() != null) {
			if (((InputMethodManager) this.getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE)).isActive()) {
				((InputMethodManager) this.getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						this.getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Ends in ".com" or has no "@": hide the list. For "abc@gm" the domains starting with "gm" are
	 * listed, giving gmail.com. For "abc@" or "@" every domain is listed. If nothing matches, as
	 * with "a@b@c", where only "b" is used as the prefix, the list is hidden.
	 */
	private void autoHintMail(String result) {
		if (result.endsWith(".com")) {
			autoHint.setVisibility(View.INVISIBLE);
		} else {
			if (result.contains("@")) {
				autoHint.setVisibility(View.VISIBLE);
				String[] s = result.split("@");
				if (s.length > 1) {
					mailList.clear();
					autoHint.setAdapter(new AutoHintEmailAdapter(mailList,
							getActivity()));
					for (int i = 0; i < aotuMail.length; i++) {
						if (aotuMail[i].startsWith(s[1])) {
							mailList.add(aotuMail[i]);
						}
					}
					if (mailList.size() == 0) {
						autoHint.setVisibility(View.INVISIBLE);
					} else {
						autoHint.setAdapter(new AutoHintEmailAdapter(mailList,
								getActivity()));
					}
				} else if ((s.length == 1 && result.endsWith("@"))
						|| s.length == 0) {
					mailList.clear();
					autoHint.setAdapter(new AutoHintEmailAdapter(mailList,
							getActivity()));
					for (int i = 0; i < aotuMail.length; i++) {
						mailList.add(aotuMail[i]);
					}
					if (mailList.size() == 0) {
						autoHint.setVisibility(View.INVISIBLE);
					} else {
						autoHint.setAdapter(new AutoHintEmailAdapter(mailList,
								getActivity()));
					}
				} else if (s.length == 1 && result.startsWith("@")) {
					mailList.clear();
					autoHint.setAdapter(new AutoHintEmailAdapter(mailList,getActivity()));
					for (int i = 0; i < aotuMail.length; i++) {
						if (aotuMail[i].startsWith(s[0])) {
							mailList.add(aotuMail[i]);
						}
					}
					if (mailList.size() == 0) {
						autoHint.setVisibility(View.INVISIBLE);
					} else {
						autoHint.setAdapter(new AutoHintEmailAdapter(mailList,getActivity()));
					}
				}
			} else {
				autoHint.setVisibility(View.INVISIBLE);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class CheckinHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Removes this fragment; onSuccess sends this only when the host is KazhuActivity.
			case HANDLER_REFRESH:

				getActivity().getSupportFragmentManager().beginTransaction()
						.remove(BindEmailFragment.this).commit();
				break;
			case HANDLER_UPDATE_CARDPACKET:
				// Hands the one-element address list prepared in onSuccess to the card package
				// fragment's static instance.
				CardPackageFragment.mfragment
						.updateGroupsByOneEmail(emaillist);
				break;
			case HANDLER_SHOW_PROGRESS:
				String progressMessage = (String) msg.obj;
				// msg.obj is null for an empty message, which falls back to the default text. When
				// a dialog is already showing, only its message is replaced.
				if (mProgressDialog == null || !mProgressDialog.isShowing()) {
					if (TextUtils.isEmpty(progressMessage))
						progressMessage = "添加邮箱中···";
					mProgressDialog = ProgressUtils.showProgressDialog(
							mContext, progressMessage, false);
				} else {
					mProgressDialog.setMessage(progressMessage);
				}
				break;
			case HANDLER_CLOSE:
				// Removes the OneKeyGetCardsFragment instance and this fragment in one
				// transaction, but only if that instance exists and is added; otherwise nothing
				// happens.
				if (OneKeyGetCardsFragment.mfragment != null
						&& OneKeyGetCardsFragment.mfragment.isAdded()) {
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.remove(OneKeyGetCardsFragment.mfragment)
							.remove(BindEmailFragment.this).commit();
				}
				break;
			default:
				break;
			}
		}

	}

	class BindEmailCallback extends ApiRequestImpl<KazhuResponse> {
		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			// Messages are queued in order: card package update, then close, then either finishing
			// the host activity right away or queuing the refresh that removes this fragment.
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			showToast("绑定成功");
			emaillist.clear();
			emaillist.add(mail);
			mHandler.sendEmptyMessage(HANDLER_UPDATE_CARDPACKET);

			mHandler.sendEmptyMessage(HANDLER_CLOSE);
			Log.i("fdsafsaf", mContext.getClass().toString());
			if (!mContext.getClass().equals(KazhuActivity.class)) {
				mContext.finish();
			} else {
				mHandler.sendEmptyMessage(HANDLER_REFRESH);
			}
		}

		@Override
		public void onFailed(String message) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			// A null or empty message from the server is replaced by a default failure text before
			// the error dialog is shown.
			if (TextUtils.isEmpty(message)) {
				message = "邮箱绑定失败";
			}
			Utils.showErrorDialog(mContext, mHandler, message);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported to TCAgent under the same label, so the pair brackets
		// the time the fragment is visible.
		TCAgent.onPageStart(getActivity(), "集团绑定邮箱");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "集团绑定邮箱");
	}

}
