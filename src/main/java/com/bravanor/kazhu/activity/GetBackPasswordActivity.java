/*
 * Lets a user ask for a password-reset verification code by entering a phone number or an email
 * address. A text watcher classifies the input after every edit, setting type to "mobile", "email"
 * or empty, and shows or hides the clear button. The OK button sends the text and type to
 * AuthApi.UserFindPswGetCode. The progress dialog is shown and dismissed only through
 * GetPWDHandler messages. GetPwdCodeCallback either opens ResetPasswordActivity with the entered
 * text and closes this screen, or shows a toast.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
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
import com.bravanor.kazhu.net.api.AuthApi;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.L;
import com.bravanor.kazhu.util.StringMatchUtils;

import org.codehaus.jackson.type.TypeReference;

public class GetBackPasswordActivity extends BaseActivity implements View.OnClickListener{
	
	private final static int HANDLER_SHOW_PROGRESS = 1;
    private final static int HANDLER_DISMISS_PROGRESS = 2;

    
    // UI references.
    private EditText mPhoneOrEmail;
    private GetPWDHandler mHandler;
    private ImageButton mBtn_Clean;
	private Button Btn_ok;
	private AuthApi mAuthApi;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Starts empty and stays empty until the watcher recognises the input; onClick treats empty as
	 * invalid and sends no request.
	 */
	private String type = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuthApi = new AuthApi();
        mHandler = new GetPWDHandler();
        setContentView(R.layout.activity_newlogin_findpassword);
		// Not cancelable, so the user cannot close it while a request runs; only a
		// HANDLER_DISMISS_PROGRESS message closes it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在加载...");
		mProgressDialog.setCancelable(false);
		
	}

	@Override
	protected void initViews() {
		Btn_ok = (Button)findViewById(R.id.btn_ok);
		Btn_ok.setOnClickListener(this);
		
		mBtn_Clean = (ImageButton)findViewById(R.id.imgbtn_clean);
		mBtn_Clean.setOnClickListener(this);
		mPhoneOrEmail = (EditText) findViewById(R.id.phoneoremail); 
		mPhoneOrEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!mPhoneOrEmail.getText().toString().equals("")){
					mBtn_Clean.setVisibility(View.VISIBLE);
				}else{
					mBtn_Clean.setVisibility(View.GONE);
				}
				// The mobile check runs first, so text matching both patterns is sent as "mobile".
				// It also sets the static RegistActivity.isTeleReg, which other screens share.
				// Text matching neither pattern leaves isTeleReg at its previous value.
				if (StringMatchUtils.isMobileNO(mPhoneOrEmail.getText().toString())) {
					RegistActivity.isTeleReg = true;
					type = "mobile";
				} else if (StringMatchUtils.checkEmail(mPhoneOrEmail.getText()
						.toString())) {
					RegistActivity.isTeleReg = false;
					type = "email";
				} else {
					type = "";
				}
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		L.e("onClick:" + v.getId());
		switch (v.getId()) {
		case R.id.imgbtn_clean:
			mPhoneOrEmail.setText("");
			break;
		case R.id.btn_ok:
			// The watcher empties type whenever the text matches neither pattern, so malformed
			// input is rejected here before any request.
			if (type.equals("")) {
				showToast("请输入正确的手机号或邮箱！");
			}else{
				if(!mPhoneOrEmail.getText().toString().equals("")){
					if (mAuthApi != null) {
						// The progress dialog is requested before the call starts, and both
						// callback paths send the dismiss message.
						mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
			    		 mAuthApi.UserFindPswGetCode(mPhoneOrEmail.getText().toString(), type, new GetPwdCodeCallback());
			        }
				}else{
					new AlertDialog.Builder(mContext).setTitle(R.string.dialog_title_tip)
		               		.setMessage("手机/邮箱 不能为空！").setPositiveButton(R.string.button_ok, null)
		               		.create().show();
		    			return;
				}
			}
			break;
	    default:
	    	break;
		}
		
	}
	
	public void onCancel(View v){
		finish();
	}
	
	@SuppressLint("HandlerLeak")
    class GetPWDHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_SHOW_PROGRESS:
                if (mProgressDialog != null) mProgressDialog.show();
                break;

            case HANDLER_DISMISS_PROGRESS:
                if (mProgressDialog != null) mProgressDialog.dismiss();
                break;
            }
        }
    };
	
    class GetPwdCodeCallback extends ApiRequestImpl<KazhuResponse> {

        @Override
        public TypeReference<KazhuResponse> getTypeReference() {
            // An anonymous subclass keeps the generic type, so the response is parsed as
            // KazhuResponse.
            return new TypeReference<KazhuResponse>() { };
        }

        @Override
        public void onSuccess(KazhuResponse response) {
            mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);

            Intent intent = new Intent(mContext, ResetPasswordActivity.class);
            // Reads the field's current text rather than the value sent, and passes it under
            // RegistActivity.REGISTNAME.
            intent.putExtra(RegistActivity.REGISTNAME, mPhoneOrEmail.getText().toString());
            startActivity(intent);
            finish();
        }

        @Override
        public void onFailed(String message) {
            mHandler.sendEmptyMessage(HANDLER_DISMISS_PROGRESS);
            // Uses the default retry message when the server message is null or empty.
            if (TextUtils.isEmpty(message)) {
                message = "获取验证码失败，请重试！";
            }
            showToast(message);
        }
    }
}
