/*
 * Shows a card password recovery form whose fields come from the server, submits it step by step,
 * and returns the recovered card credentials to the caller. onCreate reads the current step (a
 * GroupFindPwd), the group id and the rand value from the Intent, and initViews builds one row per
 * form entry through addView. TextWatch copies every field into parameters and enables the next
 * button only when no field is empty. A click sends those parameters through HotelApi;
 * FindPwdCallBack either rebuilds the form for the next step through FindPwdHandler, or finishes
 * with the result extras.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.GroupFindPwd;
import com.bravanor.kazhu.net.json.GroupFindPwd.Form;
import com.bravanor.kazhu.util.AES;
import com.bravanor.kazhu.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.type.TypeReference;

public class FindCardPasswordActivity extends BaseActivity {
	private ImageButton mBtback;
	private LinearLayout layoutContent;
	private Button mBtnNextStep;
	/**
	 * Form entries of the current step; null when the Intent has no "findpwd" extra, in which case
	 * addView adds only the button.
	 */
	private List<Form> views;
	private GroupFindPwd mGroupFindPwd;
	private FindPwdHandler mHandler= null;
	private static final int HANDLER_REFRESH_VIEW = 1; 
	private static final int HANDLER_DISMISS_PROGRESS = 2; 
	/**
	 * Rows keyed by form name, so two entries with the same name leave only the later EditText and
	 * clear button in these maps.
	 */
	private HashMap<String,EditText> edittextMap;
	private HashMap<String,ImageButton> clearBtnMap;
	/**
	 * Latest text of each field keyed by form name, sent as the request parameters; emptied after
	 * every successful response.
	 */
	private HashMap<String, String> parameters;
	/**
	 * Set true by TextWatch only when every field is non-empty, and set false right after a
	 * submit, so repeated taps send one request until the text changes again.
	 */
	boolean canNextClick = false;
	ProgressDialog progress;
	private String groupId;
	private String rand;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		edittextMap =new HashMap<String, EditText>();
		clearBtnMap = new HashMap<String, ImageButton>();
		parameters = new HashMap<String, String>();
		mGroupFindPwd = (GroupFindPwd) getIntent().getSerializableExtra("findpwd");
		groupId = getIntent().getStringExtra("groupid");
		rand=getIntent().getStringExtra("rand");
		if(mGroupFindPwd !=null){
			views = mGroupFindPwd.getForm();
		}
		mHandler = new FindPwdHandler();
		setContentView(R.layout.activity_findpwd_card);
		progress = new ProgressDialog(this);
		progress.setMessage("加载中...");
		progress.setCancelable(false);
	} 
	
	@Override
	protected void initData() {		
	}

	@Override
	protected void initViews() {
		layoutContent = (LinearLayout) findViewById(R.id.ll_content);
		mBtback = (ImageButton) findViewById(R.id.btn_back);
		mBtback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addView();
	}
	
	
	private void addView() {
		if(views!=null && views.size()>0){
			for (int i = 0; i < views.size(); i++) {
				final Form form = views.get(i);
				// Type "1" is a plain text box hinted with the server's input_content; any other
				// type becomes a captcha row whose input_content is an image URL.
				if("1".equals(form.getType())){
					View view = LayoutInflater.from(mContext).inflate(R.layout.inputbox_layout, null);
					final EditText edittext = (EditText) view.findViewById(R.id.edittext);
					edittextMap.put(form.getName(), edittext);
					edittext.setHint(form.getInput_content());
					edittext.addTextChangedListener(new TextWatch());
					final ImageButton ibtn = (ImageButton) view.findViewById(R.id.edit_clean);
					clearBtnMap.put(form.getName(), ibtn);
					ibtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Looks the field up in the map when clicked, so the text change also
							// runs TextWatch and updates the button state.
							edittextMap.get(form.getName()).setText("");
						}
					});
					// The last row gets 10dp of vertical padding, the others 5dp.
					if(i==views.size()-1){
						view.setPadding(0, Utils.dip2px(10), 0, Utils.dip2px(10));
					}else {
						view.setPadding(0, Utils.dip2px(5), 0, Utils.dip2px(5));
					}
					layoutContent.addView(view);
				}else {
					View view = LayoutInflater.from(mContext).inflate(R.layout.checknum_inputbox_layout, null);
					final EditText edittext = (EditText) view.findViewById(R.id.edittext);
					edittextMap.put(form.getName(), edittext);
					edittext.setHint("请输入验证码");
					edittext.addTextChangedListener(new TextWatch());
					final ImageButton ibtn = (ImageButton) view.findViewById(R.id.edit_clean);
					clearBtnMap.put(form.getName(), ibtn);
					ibtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							edittextMap.get(form.getName()).setText("");
						}
					});
					if(i==views.size()-1){
						view.setPadding(0, Utils.dip2px(10), 0, Utils.dip2px(10));
					}else {
						view.setPadding(0, Utils.dip2px(5), 0, Utils.dip2px(5));
					}
					ImageView iv = (ImageView) view.findViewById(R.id.iv_checknum);
					// Width and height arrive as strings and are doubled, e.g. "60" and "20" give
					// a 120 by 40 pixel image; a non-numeric value throws NumberFormatException.
					iv.setLayoutParams(new LinearLayout.LayoutParams(Integer.parseInt(form.getInput_width())*2, Integer.parseInt(form.getInput_height())*2));
					mImageLoader.displayImage(form.getInput_content(),iv);
					layoutContent.addView(view);
				} 
			}
		}
		
		// A new button is made on each call and appended after the rows; it starts with the gray
		// background to match canNextClick being false.
		mBtnNextStep = new Button(mContext);
		mBtnNextStep.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		mBtnNextStep.setText("下一步");
		mBtnNextStep.setTextSize(16);
		mBtnNextStep.setPadding(0, Utils.dip2px(12), 0, Utils.dip2px(12));
		mBtnNextStep.setBackgroundResource(R.drawable.shape_bg_scorecard);
		mBtnNextStep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canNextClick){
					dismissInput();
					progress.show();
					// Sends the parameters together with the account type and next step taken from
					// the step currently shown.
					new HotelApi().findCardPassword(groupId,rand, mGroupFindPwd.getAccount_type(), mGroupFindPwd.getNext_step(), parameters, new FindPwdCallBack());
					canNextClick = false;
				}
			}
		});
		layoutContent.addView(mBtnNextStep);		
	}
	
	/**
	* 键盘不显示
	*/
	private void dismissInput() {
		// Hides the keyboard only when the input method is active and a focused view with a window
		// token exists.
		if (((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.isActive() == true
				&& getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	class FindPwdCallBack extends ApiRequestImpl<GroupFindPwd>{

		@Override
		public TypeReference<GroupFindPwd> getTypeReference() {
			return new TypeReference<GroupFindPwd>(){};
		}

		@Override
		public void onSuccess(GroupFindPwd pwd) {
			// views is replaced before the refresh message is handled, so the handler rebuilds
			// from the new form on the thread that created it in onCreate.
			views = pwd.getForm();
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
			mHandler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
			mGroupFindPwd = pwd;
			// Values of the old step are dropped; the new fields start empty, so canNextClick
			// stays false until they are typed again.
			parameters.clear();
			// A next step of "0" ends the flow: the card password is decrypted with the stored
			// encryption key and returned with the user name and result text.
			if("0".equals(pwd.getNext_step())){
				Intent result_intent = new Intent();
				result_intent.putExtra("result", pwd.getResult());
				result_intent.putExtra("cardusername", pwd.getCard_username());
				result_intent.putExtra("cardpassword", AES.decryptString(pwd.getCard_password(), PreferenceManager.getEncryption_key()));
				setResult(Activity.RESULT_OK, result_intent);
				finish();
			}else if(!"".equals(pwd.getResult())){
				showToast(pwd.getResult());
			}
			
		}

		@Override
		public void onFailed(String msg) {
			// A failure also ends the activity with RESULT_OK, putting the message in "result" and
			// empty credentials, so the caller has to tell the cases apart from the extras.
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
			Intent result_intent = new Intent();
			result_intent.putExtra("result", msg);
			result_intent.putExtra("cardusername", "");
			result_intent.putExtra("cardpassword", "");
			setResult(Activity.RESULT_OK, result_intent);
			finish();
		}

		@Override
		public void onToastNetworkIssue() {
			mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
			Intent result_intent = new Intent();
			// Same result shape as onFailed, with a fixed network message.
			result_intent.putExtra("result", "请检查网络配置！");
			result_intent.putExtra("cardusername", "");
			result_intent.putExtra("cardpassword", "");
			setResult(Activity.RESULT_OK, result_intent);
			finish();
		}	
	}
	
	@SuppressLint("HandlerLeak")
	class FindPwdHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_VIEW://刷新表单
				// Old rows are dropped before rebuilding, and edittextMap and clearBtnMap are
				// cleared, so fields missing from the new form no longer take part in the checks.
				layoutContent.removeAllViews();
				edittextMap.clear();
				clearBtnMap.clear();
				// addView also appends a fresh next button in its gray state.
				addView();
				break;
			case HANDLER_DISMISS_PROGRESS: //取消等待对话框
				progress.dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	private class TextWatch implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every field is checked on each text change, e.g. with two fields where one is empty
			// canClick ends false and only the filled field shows its clear button.
			Iterator<Map.Entry<String, EditText>> iter = edittextMap.entrySet().iterator();
			boolean canClick = true;
		    while (iter.hasNext()) {
		    	Map.Entry<String, EditText> entry = iter.next();
		    	if(!"".equals(entry.getValue().getText().toString())){
		    		clearBtnMap.get(entry.getKey()).setVisibility(View.VISIBLE);
		    	}else {
		    		canClick = false;
		    		clearBtnMap.get(entry.getKey()).setVisibility(View.GONE);
		    	}
		    	// Empty values are stored too, so parameters always holds one entry per field on
		    	// the screen.
		    	parameters.put(entry.getKey(), entry.getValue().getText().toString());
           } 
		    if(!canClick){
		    	canNextClick = false;
		    	// Padding is set again after the background change, since a new background
		    	// drawable can replace the view's padding.
		    	mBtnNextStep.setBackgroundResource(R.drawable.shape_bg_scorecard);
		    	mBtnNextStep.setPadding(0, Utils.dip2px(12), 0, Utils.dip2px(12));
		    	mBtnNextStep.setTextColor(getResources().getColor(R.color.gray_dark));
		    }else {
		    	canNextClick = true;
		    	mBtnNextStep.setBackgroundResource(R.drawable.shape_bg_orange_fill);
		    	mBtnNextStep.setPadding(0, Utils.dip2px(12), 0, Utils.dip2px(12));
		    	mBtnNextStep.setTextColor(getResources().getColor(R.color.white));
			}
		}
		
	}
}
