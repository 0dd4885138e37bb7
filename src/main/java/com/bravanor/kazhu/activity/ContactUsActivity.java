/*
 * Collects a business contact request: the user picks a category from five toggle buttons, fills
 * in company name, web address and remark, and sends them through UserApi.contactUs. A category
 * tap sets the numeric type code and exactly one flag, and refreshButton repaints all five buttons
 * from those flags. Each text field has a clear button that is visible only while the field is
 * non-empty. On success the static isSendSucces is set and the activity finishes; on failure a
 * toast is shown and the form stays open.
 */
package com.bravanor.kazhu.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.EmailModel;
import com.bravanor.kazhu.util.ProgressUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.type.TypeReference;

public class ContactUsActivity extends  BaseActivity implements View.OnClickListener {
	
	private ImageButton mBtnback;
	private Button mBtnSend;
	private EditText mCompanyName;
	private EditText mWebAdress;
	private EditText mRemark;
	/**
	 * Public and static, so other classes can read it after this activity finishes; it is set to
	 * true on a successful send and is never reset here.
	 */
	public  static boolean isSendSucces=false;
	private Button mBtnAvia;
	private Button mBtGroup;
	private Button mBtnCar;
	private Button mBtnTravel;
	private Button mBtnOther;
	/**
	 * After any category tap exactly one of these flags is true; all of them start false.
	 */
	private boolean isTypeAvi;
	private boolean isTypeGroup;
	private boolean isTypeCar;
	private boolean isTypeTra;
	private boolean isTypeOther;
	/**
	 * Category code sent as a string. It starts at 1, so a send works even if no category was
	 * tapped.
	 */
	private int type = 1;
	private ImageButton com_Clean,web_Clean,remark_Clean;
	Pattern regex;
	private ProgressDialog mProgressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactus);
	}

	@Override
	protected void initViews() {
		mBtnback = (ImageButton) findViewById(R.id.btn_left);
		mBtnback.setOnClickListener(this);
		mBtnSend = (Button) findViewById(R.id.btn_right);
		mBtnSend.setOnClickListener(this);
		mBtGroup = (Button) findViewById(R.id.hotelgroup);
		mBtGroup.setOnClickListener(this);
		mBtnAvia = (Button) findViewById(R.id.aviation);
		mBtnAvia.setOnClickListener(this);
		mBtnCar = (Button) findViewById(R.id.carrental);
		mBtnCar.setOnClickListener(this);
		mBtnTravel = (Button) findViewById(R.id.webtravel);
		mBtnTravel.setOnClickListener(this);
		mBtnOther = (Button) findViewById(R.id.others);
		mBtnOther.setOnClickListener(this);
		
		mCompanyName = (EditText) findViewById(R.id.et_corpname);
		// This watcher uses com_Clean, which is looked up further down in this method; that only
		// works because afterTextChanged runs on later edits, after initViews has finished.
		mCompanyName.addTextChangedListener(new TextWatcher() {
			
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
				if (!s.toString().equals("")) {
					com_Clean.setVisibility(View.VISIBLE);
				} else {
					com_Clean.setVisibility(View.GONE);
				}
			}
		});

		mWebAdress = (EditText) findViewById(R.id.et_webaddress);
		mWebAdress.addTextChangedListener(new TextWatcher() {
			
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
				if (!s.toString().equals("")) {
					web_Clean.setVisibility(View.VISIBLE);
				} else {
					web_Clean.setVisibility(View.GONE);
				}
			}
		});

		mRemark = (EditText) findViewById(R.id.et_remark);
		mRemark.addTextChangedListener(new TextWatcher() {
			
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
				if (!s.toString().equals("")) {
					remark_Clean.setVisibility(View.VISIBLE);
				} else {
					remark_Clean.setVisibility(View.GONE);
				}
				// This only warns and does not truncate; the toast appears on every change while
				// the text is 500 characters or longer.
				if(s.length()>=500){
					showToast("大神，最多输入500个字哦！");
				}
			}
		});
		
		com_Clean = (ImageButton) findViewById(R.id.corp_clean);
		com_Clean.setOnClickListener(this);
		web_Clean = (ImageButton) findViewById(R.id.web_clean);
		web_Clean.setOnClickListener(this);
		remark_Clean = (ImageButton)findViewById(R.id.remark_clean);
		remark_Clean.setOnClickListener(this);

	}
	
	/**
	 * True only when the name is one or more ASCII letters, digits or CJK ideographs; an empty
	 * string or any exception gives false.
	 */
	private  boolean checkCompanyName(String compname){
		boolean flag=false;
		try{
			String check="^[A-Za-z0-9\u4e00-\u9fa5]+$";
			Pattern regex=Pattern.compile(check);
			Matcher matcher=regex.matcher(compname);
			flag=matcher.matches();
		}catch(Exception e){
			flag=false;
		}
		return flag;		
	}
	
	/**
	 * True only when the address consists entirely of CJK ideographs.
	 */
	private  boolean checkWebSite(String webaddress){
		boolean flag=false;
		try{
			String check="^[\u4e00-\u9fa5]+$";
			Pattern regex=Pattern.compile(check);
			Matcher matcher=regex.matcher(webaddress);
			flag=matcher.matches();
		}catch(Exception e){
			flag=false;
		}
		return flag;		
	}
	
	/**
	 * Paints each button from its own flag: a selected background with white text, or an
	 * unselected background with black text.
	 */
	private void refreshButton() {
		if(isTypeGroup){
			mBtGroup.setBackgroundResource(R.drawable.bgselect);
			mBtGroup.setTextColor(getResources().getColor(R.color.white));
		}else{
			mBtGroup.setBackgroundResource(R.drawable.bgnoselect);
			mBtGroup.setTextColor(getResources().getColor(R.color.black));
		}
		
		if (isTypeAvi) {
			mBtnAvia.setBackgroundResource(R.drawable.bgselect);
			mBtnAvia.setTextColor(getResources().getColor(R.color.white));
		}else{
			mBtnAvia.setBackgroundResource(R.drawable.bgnoselect);
			mBtnAvia.setTextColor(getResources().getColor(R.color.black));
		}
		

		if(isTypeCar){
			mBtnCar.setBackgroundResource(R.drawable.bgselect);
			mBtnCar.setTextColor(getResources().getColor(R.color.white));
		}else{
			mBtnCar.setBackgroundResource(R.drawable.bgnoselect);
			mBtnCar.setTextColor(getResources().getColor(R.color.black));
		}
		
		if(isTypeTra){
			mBtnTravel.setBackgroundResource(R.drawable.bgselect);
			mBtnTravel.setTextColor(getResources().getColor(R.color.white));
		}else{
			mBtnTravel.setBackgroundResource(R.drawable.bgnoselect);
			mBtnTravel.setTextColor(getResources().getColor(R.color.black));
		}
		
		if(isTypeOther){
			mBtnOther.setBackgroundResource(R.drawable.bgselect);
			mBtnOther.setTextColor(getResources().getColor(R.color.white));
		}else{
			mBtnOther.setBackgroundResource(R.drawable.bgnoselect);
			mBtnOther.setTextColor(getResources().getColor(R.color.black));
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}


	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotelgroup:
			type = 1;
			isTypeGroup = true;
			isTypeAvi = false;
			isTypeCar = false;
			isTypeTra = false;
			isTypeOther = false;
			refreshButton();
			break;
		case R.id.aviation:
			type = 2;
			isTypeGroup = false;
			isTypeAvi = true;
			isTypeCar = false;
			isTypeTra = false;
			isTypeOther = false;
			refreshButton();
			break;
		case R.id.carrental:
			type = 3;
			isTypeGroup = false;
			isTypeAvi = false;
			isTypeCar = true;
			isTypeTra = false;
			isTypeOther = false;
			refreshButton();
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// Sending requires a non-zero type and non-empty company and web address fields; the
			// remark may be empty. The progress dialog is shown before the request, and the
			// callback dismisses it.
			if(type != 0 &&(!"".equals(mCompanyName.getText().toString()))&&(!"".equals(mWebAdress.getText().toString()))
					){
				mProgressDialog = ProgressUtils.showProgressDialog(mContext,
						"正在努力上传中...", true);
				new UserApi().contactUs(type +"",mCompanyName.getText().toString(),mWebAdress.getText().toString(),mRemark.getText().toString(), new SendCommentCallback());			
			}else{
				// type is never set to 0 in this class, so reaching this branch means one of the
				// two required fields is empty.
				if("".equals(mCompanyName.getText().toString())||"".equals(mWebAdress.getText().toString())){
					showToast("大神你好像漏了什么！");
				return;
				}
			}
			break;
		case R.id.webtravel:
			type = 4;
			isTypeGroup = false;
			isTypeAvi = false;
			isTypeCar = false;
			isTypeTra = true;
			isTypeOther = false;
			refreshButton();
			break;
		case R.id.others:
			type = 4;
			isTypeGroup = false;
			isTypeAvi = false;
			isTypeCar = false;
			isTypeTra = false;
			isTypeOther = true;
			refreshButton();
			break;
		case R.id.corp_clean:
			// Clearing the field triggers its watcher, which hides this clear button again.
			mCompanyName.setText("");
			break;
		case R.id.web_clean:
			mWebAdress.setText("");
			break;
		case R.id.remark_clean:
			mRemark.setText("");
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	/**
	 * Receives the reply to contactUs; both outcomes close the progress dialog opened in onClick.
	 */
	class SendCommentCallback extends ApiRequestImpl<EmailModel>{

		@Override
		public TypeReference<EmailModel> getTypeReference() {
			return new TypeReference<EmailModel>() {
			};
		}

		@Override
		public void onSuccess(EmailModel response) {
			ProgressUtils.dismissProgressDialog(mProgressDialog);
			// The flag is set before finish() so that it is already true when the previous screen
			// resumes.
			isSendSucces=true;
			finish();
		}

		@Override
		public void onFailed(String message) {
			// The form keeps what was typed, so the user can retry by pressing send again.
			ProgressUtils.dismissProgressDialog(mProgressDialog);
			showToast("服务器有点繁忙，再试试吧");
		}
		
	}
	
}
