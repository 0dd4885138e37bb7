/*
 * Collects a report with a title, link, source, contact and reason, and posts it through
 * UserApi.postReport. Submit checks the fields in that order and stops at the first empty one with
 * its hint toast. Only when all five are non-empty does it show a sending toast and post. On
 * success it toasts and leaves through back(); on failure it shows the server's error text or a
 * default message.
 */
package com.bravanor.kazhu.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.L;
import com.tendcloud.tenddata.TCAgent;

import org.codehaus.jackson.type.TypeReference;

public class ReportFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * The left button leaves the screen, and the right button, held in mBtnPost, submits.
	 */
	private ImageButton mBtnCancel = null;
	private EditText mEtTitle; 
	private EditText mEtLink; 
	private EditText mEtSource; 
	private EditText mEtContact; 
	private EditText mEtReason; 
	private Button mBtnPost;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are looked up once here and kept in fields for onClick to read.
		View view				= inflater.inflate(R.layout.fragment_report, null);
		
		mBtnCancel				= (ImageButton) view.findViewById(R.id.btn_left);
		mBtnCancel.setOnClickListener(this);
		mEtTitle				= (EditText) view.findViewById(R.id.et_report_title);
		mEtLink					= (EditText) view.findViewById(R.id.et_report_link);
		mEtSource				= (EditText) view.findViewById(R.id.et_report_source);
		mEtContact				= (EditText) view.findViewById(R.id.et_report_contact);
		mEtReason				= (EditText) view.findViewById(R.id.et_report_reason);
		mBtnPost				= (Button) view.findViewById(R.id.btn_right);
		mBtnPost.setOnClickListener(this);
		
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	/**
	 * Pops the back stack, so the report screen must have been added with addToBackStack for this
	 * to close it. A reply that comes after the screen was left finds no activity and closes
	 * nothing.
	 */
	private void back() {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			fragmentManager.popBackStack();
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler, chosen by view id.
		L.e("onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.btn_left: {
			back();
			break;
		}
		case R.id.btn_right: {
			// Fields are checked in order with TextUtils.isEmpty, so text of only spaces passes.
			// Example: title filled and link empty toasts report_link_hint and sends nothing.
			String title = mEtTitle.getText().toString();
			if (TextUtils.isEmpty(title)) {
				showToast(R.string.report_title_hint);
				return;
			}
			
			String link = mEtLink.getText().toString();
			if(TextUtils.isEmpty(link)) {
				showToast(R.string.report_link_hint);
				return;
			}
			
			String source = mEtSource.getText().toString();
			if(TextUtils.isEmpty(source)) {
				showToast(R.string.report_source_hint);
				return;
			}
			
			String contact = mEtContact.getText().toString();
			if (TextUtils.isEmpty(contact)) {
				showToast(R.string.report_contaxt_info_hint);
				return;
			}
			
			String reason = mEtReason.getText().toString();
			if (TextUtils.isEmpty(reason)) {
				showToast(R.string.report_reason_hint);
				return;
			}
			
			// Only a toast marks the send; no dialog is shown while waiting.
			showToast("爆料中···");
			UserApi userApi = new UserApi();
			// A new callback is made per submit, and it reports through toasts and back().
			userApi.postReport(title, link, source, contact, reason, new PostReportCallback());
			break;
		}
		}
	}
	
	/**
	 * Parses the reply as KazhuResponse; only success leaves the screen, and failure keeps the
	 * entered text for another try.
	 */
	class PostReportCallback extends ApiRequestImpl<KazhuResponse>{

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {	};
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			// The success toast is shown before back() pops the screen.
			showToast(R.string.report_post_success);
			back();
		}

		@Override
		public void onFailed(String error) {
			// A null or empty error falls back to the report_post_failed string.
			String des = TextUtils.isEmpty(error) ? mContext.getString(R.string.report_post_failed) : error;
			showToast(des);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Same page name as in onPause, so the start and end events name one page.
		TCAgent.onPageStart(getActivity(), "反馈页");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "反馈页");
	}

}
