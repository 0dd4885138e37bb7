/*
 * Runs a registration screen where the user enters a phone number or an email address and asks for
 * a verification code. As the user types, a text watcher classifies the input into `type` and the
 * static `isTeleReg` flag. The get-code click reads `type`, shows a progress dialog through
 * `RegistCodeHandler`, and calls `AuthApi`. `GetCodeCallback` then dismisses the dialog and either
 * opens `RegistCodeActivity` with the entered text or shows an error toast. The two tab buttons
 * toggle `isTeleReg` and restyle themselves through `refresh()`.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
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
import android.widget.RelativeLayout;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.AuthApi;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.ResourceUtil;
import com.bravanor.kazhu.util.ShapeUtil;
import com.bravanor.kazhu.util.StringMatchUtils;
import com.bravanor.kazhu.util.Utils;

import org.codehaus.jackson.type.TypeReference;

/**
 * 	用户注册
 * */
public class RegistActivity extends BaseActivity implements View.OnClickListener{
	
	
	private AuthApi mAuthApi;
	private Button mGetCheckNum;//获取验证码
	private Button mPhoneReg;//手机注册
	private Button mEmailReg;//邮箱注册
	private ProgressDialog mProgressDialog = null;//对话框
	private ShapeDrawable mMenuLeft = null;
	private ShapeDrawable mMenuLeftPressed = null;
	private ShapeDrawable mMenuRight = null;
	private ShapeDrawable mMenuRightPressed = null;
	/**
	 * Message code handled by `RegistCodeHandler` to show the progress dialog, or to update its
	 * text if it is already showing.
	 */
	private static final int HANDLER_SHOW_PROGRESS = 1;//显示进度条
	
	private RegistCodeHandler mHandler = null;
	
	/**
	 * Intent extra key under which `onSuccess` passes the entered phone number or email to the
	 * next screen.
	 */
	public static String REGISTNAME = "registname";//注册名称 手机号码或者邮箱
	
	private ImageButton mBtn_left;
	//是否是手机注册
	public static Boolean isTeleReg = true;
	
	private RelativeLayout mRltelephone;//手机注册
	private RelativeLayout mRlemail;//邮箱注册
	private ImageButton mTele_Clean;//清空手机输入框
	private ImageButton mEmail_Clean;//清空邮箱输入框
	private EditText mTelephone;//手机
	
	/**
	 * Set only by the text watcher: "mobile", "email", or "" when the text matches neither
	 * pattern. The get-code click treats "" as invalid input.
	 */
	private String type = "";//注册类型，根据电话和邮箱的正则表达式判断显示手机号码和邮箱地址
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//消息处理
		mHandler = new RegistCodeHandler();
		// `initDrawable()` must run before `refresh()`, which applies those drawables. `refresh()`
		// also uses the tab buttons that `initViews()` looks up, so they must already be bound at
		// that point.
		setContentView(R.layout.activity_newlogin_regist);
		//初始化api
		mAuthApi = new AuthApi();
		//初始化背景
		initDrawable();
		//刷新显示
		refresh();
	}
	
	/**
	 * 	初始化背景
	 * */
	private void initDrawable()
	{
		// The same 8dp value and orange fill go into all four shapes. The left and right variants
		// mirror which corner arguments get the value, and the last flag is true for the normal
		// look and false for the pressed look.
		int width = Utils.dip2px(8.0F);
		int fillColor = getResources().getColor(R.color.orange);
		
		//半圆左图
		mMenuLeft = ShapeUtil.getShapeDrawable(width, 0, 0, width, fillColor, true);
		//半圆左点击图
		mMenuLeftPressed = ShapeUtil.getShapeDrawable(width, 0, 0, width, fillColor, false);
		//半圆右图
		mMenuRight = ShapeUtil.getShapeDrawable(0, width, width, 0, fillColor, true);
		//半圆右点击图
		mMenuRightPressed = ShapeUtil.getShapeDrawable(0, width, width, 0, fillColor, false);
		
	}
	
	/**
	 * 	初始化控件
	 * */
	@Override
	protected void initViews() {
		mGetCheckNum = (Button)findViewById(R.id.getchecknum);//获取验证码按钮
		mGetCheckNum.setOnClickListener(this);
		
		mPhoneReg = (Button)findViewById(R.id.btn_tele_reg);//手机注册
		mPhoneReg.setOnClickListener(this);
		mEmailReg = (Button)findViewById(R.id.btn_email_reg);//邮箱注册
		mEmailReg.setOnClickListener(this);
		
		mBtn_left = (ImageButton)findViewById(R.id.btn_left);
		mBtn_left.setOnClickListener(this);
		
		mTele_Clean = (ImageButton)findViewById(R.id.tele_clean);
		mTele_Clean.setOnClickListener(this);
		
		mEmail_Clean = (ImageButton)findViewById(R.id.email_clean);
		mEmail_Clean.setOnClickListener(this);
		
		mRltelephone = (RelativeLayout)findViewById(R.id.rltelephone);
		mRlemail = (RelativeLayout)findViewById(R.id.rlemail);
		
		mTelephone = (EditText)findViewById(R.id.telephone);
		
		// Both clear buttons and both tabs work on this one field, so phone and email input share
		// it.
		mTelephone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// The clear button is shown only while the field has text, and clicking it empties
				// the field through `onClick`.
				if(!(mTelephone.getText().toString()).equals(""))
				{
					mTele_Clean.setVisibility(View.VISIBLE);
				}
				else
				{
					mTele_Clean.setVisibility(View.GONE);
				}
				
				// The phone pattern is tested first. Text that matches neither pattern resets
				// `type` to "" but leaves `isTeleReg` as it was. For example, a partial "138"
				// gives `type` "" and the get-code click only shows a toast. The tab styling is
				// not refreshed here.
				if(StringMatchUtils.isMobileNO(mTelephone.getText().toString()))//手机注册
				{
					isTeleReg = true;
					type = "mobile";
				}
				else if(StringMatchUtils.checkEmail(mTelephone.getText().toString()))//邮箱注册
				{
					isTeleReg = false;
					type = "email";
				}
				else
				{
					type = "";
				}
			}
		});
	}
	
	private void refresh()
	{
		
		// The selected tab gets the pressed shape with white text, and the other tab gets the
		// plain shape with orange text.
		if(isTeleReg)//手机号
		{
			mPhoneReg.setBackgroundDrawable(mMenuLeftPressed);
			mPhoneReg.setTextColor(ResourceUtil.getColor(R.color.white));
			mEmailReg.setBackgroundDrawable(mMenuRight);
			mEmailReg.setTextColor(ResourceUtil.getColor(R.color.orange));
		}
		else//邮箱
		{
			mPhoneReg.setBackgroundDrawable(mMenuLeft);
			mPhoneReg.setTextColor(ResourceUtil.getColor(R.color.orange));
			mEmailReg.setBackgroundDrawable(mMenuRightPressed);
			mEmailReg.setTextColor(ResourceUtil.getColor(R.color.white));
		}
	}

	/**
	 * 	初始化数据
	 * */
	@Override
	protected void initData() {

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.e("resultCallback requestCode:"+requestCode+"#resultCode:"+resultCode);
		
		// No case acts on a result; only the log line above has any effect.
		switch (resultCode) {
			default:
				break;
		}
	}
	
	class GetCodeCallback extends ApiRequestImpl<KazhuResponse> {

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			// The anonymous subclass keeps the generic type at runtime so Jackson can deserialize
			// the response into `KazhuResponse`.
			return new TypeReference<KazhuResponse>() {
			};
		}

		@Override
		public void onSuccess(KazhuResponse data) {
			//关闭等待框
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
					
			//显示注册页面
			Intent intent = new Intent(mContext, RegistCodeActivity.class);
			//传到注册页面--注册名称（用户的手机号码/邮箱）
			if(isTeleReg)//手机注册
			{
				// Both branches pass the same field text, since phone and email share one input.
				intent.putExtra(REGISTNAME,mTelephone.getText().toString());
			}
			else
			{
				intent.putExtra(REGISTNAME,mTelephone.getText().toString());
			}
			startActivity(intent);
			
			// Finishing removes this screen, so going back from the code screen skips it.
			finish();
		}

		@Override
		public void onFailed(String message) {
			//关闭等待框
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			
			//显示结果
			showToast(TextUtils.isEmpty(message) ? "获取验证码失败，请重试~" : message);
		}
	}
	
	@SuppressLint("HandlerLeak")
	class RegistCodeHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_SHOW_PROGRESS:
					// `sendEmptyMessage` leaves `obj` null, so `tag` is null here. If no dialog is
					// showing, `TextUtils.isEmpty` then swaps in the `R.string.loading` text. If a
					// dialog is already showing, the null is passed to `setMessage` as is.
					String tag = (String)msg.obj;
					if(mProgressDialog != null && mProgressDialog.isShowing())
					{
						mProgressDialog.setMessage(tag);
					}
					else
					{
						if(TextUtils.isEmpty(tag))
						{
							tag = mContext.getString(R.string.loading);
						}
						// The new dialog is kept in `mProgressDialog`, so a later message reuses
						// it and the callbacks can dismiss it.
						mProgressDialog = ProgressUtils.showProgressDialog(mContext, tag, false);
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		L.e("onClick:"+v.getId());
		switch(v.getId())
		{
		case R.id.btn_left:
			finish();
			break;
		
		//手机注册
		case R.id.btn_tele_reg:
			// Clicking the tab that is already active does nothing. Otherwise the matching layout
			// is shown, the other is hidden, and the styling is redone.
			if(!isTeleReg)
			{
				mRltelephone.setVisibility(View.VISIBLE);
				mRlemail.setVisibility(View.GONE);
				isTeleReg = true;
				refresh();
			}
			break;
		//邮箱注册
		case R.id.btn_email_reg:
			if(isTeleReg)
			{
				isTeleReg = false;
				mRlemail.setVisibility(View.VISIBLE);
				mRltelephone.setVisibility(View.GONE);
				refresh();
			}
			break;
			
		case R.id.tele_clean:
		case R.id.email_clean:
			mTelephone.setText("");
			break;
			
		case R.id.getchecknum:
			// An empty `type` covers both an empty field and text that is neither a valid phone
			// number nor a valid email.
			if(type.equals(""))
			{
				showToast("请输入正确的手机号或邮箱！");
			}
			else
			{
				if(type.equals("mobile"))//手机号获取验证码
				{
					if(mTelephone.getText().toString().equals(""))
					{
						new AlertDialog.Builder(mContext).setTitle(R.string.dialog_title_tip).setMessage("手机号/邮箱 不能为空！").setPositiveButton(R.string.button_ok, null).create().show();
					}
					else
					{
						//显示验证码页面
						if (mAuthApi != null) {
							// The progress message is posted before the request starts, so the
							// dialog appears ahead of either callback's dismissal.
							mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
							// The request kind comes from type, which follows the typed text, so a
							// tab click cannot make it disagree with the input.
							mAuthApi.UserRegisterGetCode(mTelephone.getText().toString(),"mobile", new GetCodeCallback());
						}
					}
				}
				else//邮箱获取验证码
				{
					if(mTelephone.getText().toString().equals(""))
					{
						new AlertDialog.Builder(mContext).setTitle(R.string.dialog_title_tip).setMessage("手机号/邮箱 不能为空").setPositiveButton(R.string.button_ok, null).create().show();
					}
					else
					{
						//显示验证码页面
						if (mAuthApi != null) {
							mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
							// The same request as the mobile branch, but sent with the "email"
							// kind.
							mAuthApi.UserRegisterGetCode(mTelephone.getText().toString(),"email", new GetCodeCallback());
						}
					}
				}
			}
			break;
		}
	}
}
