/*
 * Lists the user's bound mailboxes and lets one be deleted after a confirm panel. It also opens
 * BindEmailFragment to bind another mailbox and can hand the whole list to CardPackageFragment.
 * The list comes from the maillist extra or from UserApi.getBindedEMails. The API callbacks change
 * the shared emails list and then send messages to EmailHandler, which toggles the progress row,
 * rebuilds the adapter or shows the empty text. removeEmail carries the mailbox chosen in
 * onDeleteClick to the delete request and its callback.
 */
package com.bravanor.kazhu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.adapter.EmailAdapter;
import com.bravanor.kazhu.activity.fragment.BindEmailFragment;
import com.bravanor.kazhu.activity.fragment.CardPackageFragment;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.EmailModel;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;

import java.util.ArrayList;

import org.codehaus.jackson.type.TypeReference;

public class BindedEmailActivity extends BaseActivity implements
		View.OnClickListener,EmailAdapter.DeleteClickCallback {
	/**
	 * Message codes for EmailHandler. They are separate from the BaseActivity handler codes that
	 * showToast uses.
	 */
	private static final int HANDLER_GET_BINDED_EMAILS = 1;
	private static final int HANDLER_GET_EMAILS_PROGRESS = 2;
	private static final int HANDLER_REFRESH_BINDED_EMAILS = 3;
	private static final int HANDLER_NO_EMAILS = 4;

	private ImageButton mBtback;
	private RelativeLayout mLayoutBindEmail;
	private ProgressDialog mProgressDialog = null;
	private ImageButton mRefresh;

	private ListView mListView = null;
	private EmailAdapter mAdapter;
	private LinearLayout mLayoutAddEmail;
	/**
	 * Replaced wholesale by the intent extra or the fetch response. A delete edits it in place,
	 * and the adapter is rebuilt afterwards.
	 */
	private ArrayList<String> emails = new ArrayList<String>();
	private LinearLayout mLayoutprogress;
	private EmailHandler mHandler;
	private TextView mNoEmail;
	
	//删除邮箱
	private LinearLayout mLayoutDeleteEmail;
	private Button mBtDelete,mBtCancel;
	/**
	 * Set by onDeleteClick and read by the delete request and DeleteCallback. It is reset to empty
	 * after a successful delete.
	 */
	private String removeEmail = "";
	/**
	 * A single instance is reused for every add-mailbox tap.
	 */
	Fragment mBindEmailFragment = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binded_email);
		emails = getIntent().getStringArrayListExtra("maillist");
		mBindEmailFragment = new BindEmailFragment();
	}

	@Override
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.emaillist);

		mLayoutAddEmail = (LinearLayout) findViewById(R.id.addnewemail);
		mLayoutAddEmail.setOnClickListener(this);

		mRefresh = (ImageButton) findViewById(R.id.refresh);
		mRefresh.setOnClickListener(this);

		mBtback = (ImageButton) findViewById(R.id.btn_back);
		mBtback.setOnClickListener(this);

		mNoEmail = (TextView) findViewById(R.id.tv_noemail);
		mNoEmail.setVisibility(View.GONE);

		mLayoutBindEmail = (RelativeLayout) findViewById(R.id.rl_binded);
		
		mLayoutDeleteEmail = (LinearLayout) findViewById(R.id.ll_deletemail);
		mLayoutDeleteEmail.setOnClickListener(this);
		mBtDelete = (Button) findViewById(R.id.btdelete);
		mBtDelete.setOnClickListener(this);
		mBtCancel = (Button) findViewById(R.id.btcancel);
		mBtCancel.setOnClickListener(this);
		
		mLayoutprogress = (LinearLayout) findViewById(R.id.layout_progress);
		mLayoutprogress.setVisibility(View.GONE);

		mHandler = new EmailHandler();
	}

	@Override
	protected void initData() {
		// An empty list asks the server, and a non-empty one is shown as is. Both paths go through
		// the handler, so the work runs after setContentView returns.
		if (emails.size() == 0) {
			mHandler.sendEmptyMessage(HANDLER_GET_BINDED_EMAILS);
		} else {
			mHandler.sendEmptyMessage(HANDLER_REFRESH_BINDED_EMAILS);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.refresh:
			// Only a non-empty list is handed to the static CardPackageFragment.mfragment, and
			// this screen then closes. Otherwise a dialog asks the user to bind a mailbox first.
			if (emails.size() > 0) {
				CardPackageFragment.mfragment.updateGroupsByAllEmail(emails);
				finish();
			} else
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.dialog_title_tip)
						.setMessage("您还没绑定邮箱，请先绑定~")
						.setPositiveButton(R.string.button_ok, null).create()
						.show();
			break;

		case R.id.addnewemail:
			// 绑定其他邮箱, 调用此方法之后前一个Fragment得以保存
			fragmentTransaction.replace(R.id.rl_binded, mBindEmailFragment);
			// 加入回退栈中, 按返回键时放出
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;

		// Tapping the panel background or the cancel button closes the confirm panel without
		// deleting.
		case R.id.ll_deletemail:
		case R.id.btcancel:
			mLayoutDeleteEmail.setVisibility(View.GONE);
			break;
			
		case R.id.btdelete:
			// The progress dialog is posted to the handler, so it appears after this click
			// returns, when the delete request has already been sent.
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mProgressDialog = ProgressUtils.showProgressDialog(
							mContext, "正在删除", true);
				}
			});
			
			UserApi api = new UserApi();
			api.deleteBindedEmail(removeEmail, "N", new DeleteCallback());
			mLayoutDeleteEmail.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	class EmailHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case HANDLER_GET_BINDED_EMAILS:
				// Shows the progress row through its own message before starting the request.
				mHandler.obtainMessage(HANDLER_GET_EMAILS_PROGRESS, true)
						.sendToTarget();
				new UserApi().getBindedEMails(new GetEmailsCallback());
				break;

			case HANDLER_GET_EMAILS_PROGRESS:
				boolean show = (Boolean) msg.obj;
				L.d("progress:" + show);
				if (show)
					mLayoutprogress.setVisibility(View.VISIBLE);
				else
					mLayoutprogress.setVisibility(View.GONE);
				break;

			case HANDLER_REFRESH_BINDED_EMAILS:
				mNoEmail.setVisibility(View.GONE);
				mHandler.obtainMessage(HANDLER_GET_EMAILS_PROGRESS, false)
						.sendToTarget();
				// A new adapter over the current list replaces the old one, so removals appear
				// without notifying the previous adapter.
				mAdapter = new EmailAdapter(mContext, emails);
				mAdapter.setDelteteClickCallback(BindedEmailActivity.this);
				mListView.setAdapter(mAdapter);
				break;

			case HANDLER_NO_EMAILS:
				mLayoutprogress.setVisibility(View.GONE);
				mNoEmail.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	class GetEmailsCallback extends ApiRequestImpl<EmailModel> {

		@Override
		public TypeReference<EmailModel> getTypeReference() {
			return new TypeReference<EmailModel>() {
			};
		}

		@Override
		public void onSuccess(EmailModel response) {
			// An empty response list shows the empty text instead of an adapter.
			emails = (ArrayList<String>) response.getEmails();
			if (emails.size() > 0)
				mHandler.sendEmptyMessage(HANDLER_REFRESH_BINDED_EMAILS);
			else
				mHandler.sendEmptyMessage(HANDLER_NO_EMAILS);
		}

		@Override
		public void onFailed(String message) {
			mHandler.obtainMessage(HANDLER_GET_EMAILS_PROGRESS, false)
					.sendToTarget();
			if (TextUtils.isEmpty(message))
				message = "获取已绑定邮箱失败";
			// The error dialog is skipped once the screen is finishing.
			if (!isFinishing())
				Utils.showErrorDialog(mContext, mHandler, message);
		}

	}

	@Override
	public void onDeleteClick(String mail) {
		mLayoutDeleteEmail.setVisibility(View.VISIBLE);
		mBtDelete.setText("删除 "+mail);
		removeEmail = mail;
	}
	
	class DeleteCallback extends ApiRequestImpl<KazhuResponse> {

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			// 刷新数据
			emails.remove(removeEmail);

			// After the removal, for example with two mailboxes before, one remains and the list
			// is rebuilt. With one mailbox before, the empty text appears.
			if (emails.size() > 0)
				mHandler.sendEmptyMessage(HANDLER_REFRESH_BINDED_EMAILS);
			else
				mHandler.sendEmptyMessage(HANDLER_NO_EMAILS);
			
			removeEmail = "";
			showToast("删除成功");
		}

		@Override
		public void onFailed(String message) {
			// On failure the list and removeEmail are left as they were.
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			showToast("删除失败");
		}
	}
}
