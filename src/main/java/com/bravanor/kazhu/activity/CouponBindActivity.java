/*
 * Binds a group membership account so the user can get coupons, in up to two rounds. The bind
 * button sends the account name and password for the group id from the intent to
 * HotelApi.bindCard, and BindCardCallback reads the picture URL in the reply. An empty URL ends
 * the screen with RESULT_OK. Any other value shows the check-code overlay, whose confirm button
 * repeats the bind with the typed code through BindCard2Callback. Callbacks post their view
 * changes through BindHandler, and the static bindSuccess and mGroupPoint fields stay readable
 * after the activity closes.
 */
package com.bravanor.kazhu.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.net.ApiException;
import com.bravanor.kazhu.net.ApiParameters;
import com.bravanor.kazhu.net.ApiRequestCallback;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.HotelApi;
import com.bravanor.kazhu.net.json.BindCard;
import com.bravanor.kazhu.net.json.GroupPointsStayinfos;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.util.Utils;

import java.io.IOException;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponBindActivity extends BaseActivity{
	
	/**
	 * Message codes for BindHandler; each value picks one branch of handleMessage.
	 */
	private static final int HANDLER_CHECK_PIC = 1;
	private static final int HANDLER_SHOW_PROGRESS = 2;
	private static final int HANDER_REFRESH_HOTEL_PROGRESS = 4;
	private static final int REFRESH_CODE = 5;
    private BindHandler mHandler = null;
    /**
     * Dialog for the bind requests, created lazily by HANDLER_SHOW_PROGRESS and dismissed by both
     * bind callbacks; the separate progress dialog covers check-picture refreshes only.
     */
    private ProgressDialog mProgressDialog = null;
    private LinearLayout mLayoutUnbindAdd;
    private EditText mAccountname;
    private EditText mpassword;
    /**
     * Static and public, so it outlives this activity; set to true on either successful bind path
     * and to false when the second bind fails.
     */
    public static boolean bindSuccess = false;
    private TextView mUnbindTip;
    private ImageButton Account_Clean;
    private ImageButton Password_Clean;

    private BindClickListener mClickListener;
    private Button mbtnBind;
    private RelativeLayout mLayoutChecknum;
    private ImageView mCheckpic;
    private EditText mChecknum;

    private Button mbtnSure;
    private Button mbtnCancel;
    private Button mbtnSeeClear;

    private HotelApi mHotelApi;
    /**
     * Check-picture URL from the first bind reply, stored before HANDLER_CHECK_PIC is posted so
     * the handler can load it.
     */
    private String mPicurl;
    private long hotelId = 0;
    public static GroupPointsStayinfos mGroupPoint = null;
    
    ProgressDialog progress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Cleared on each creation so a value from an earlier visit is not seen as this screen's
        // data.
        mGroupPoint = null;
        // Created here, on the main thread, so messages posted from request callbacks are handled
        // on that thread's looper.
        mHandler = new BindHandler();
        // The "hotelid" extra is the group id as a String, as on the rest of the coupon path. The
        // same id is sent as a string in bindCard and cast to int for the refresh call.
        hotelId = Long.parseLong(getIntent().getStringExtra("hotelid"));
        setContentView(R.layout.activity_conpu_bind);
        // Non-cancelable, so it stays up until HANDER_REFRESH_HOTEL_PROGRESS dismisses it after
        // the refresh request ends.
        progress=new ProgressDialog(this);
        progress.setTitle("提示");
        progress.setMessage("请稍候");
        progress.setCancelable(false);
    }
	
	/**
	 * Assigned in initViews and styled in initData, so initData depends on initViews having run
	 * first.
	 */
	TextView unBindRegisterText;
	@Override
    protected void initViews() {
    	unBindRegisterText =  (TextView) findViewById(R.id.coupon_unbindtip);
    	mClickListener = new BindClickListener();
        mHotelApi = new HotelApi();

        mbtnBind = (Button) findViewById(R.id.btbind);
        mbtnBind.setOnClickListener(mClickListener);

        mLayoutChecknum = (RelativeLayout) findViewById(R.id.bind_checknum);
        // Swallow touches so views beneath the check code overlay are not reached
        mLayoutChecknum.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
        });
        mCheckpic = (ImageView) findViewById(R.id.iv_checknum);
        mChecknum = (EditText) findViewById(R.id.etchecknum);
        mbtnSure = (Button) findViewById(R.id.bt_sure_checknum);
        mbtnSure.setOnClickListener(mClickListener);
        mbtnCancel = (Button) findViewById(R.id.bt_cancel_checknum);
        mbtnCancel.setOnClickListener(mClickListener);
        mbtnSeeClear = (Button) findViewById(R.id.bt_cantseeclear);
        // Shows the refresh dialog and requests a new check picture for the same id cast to int;
        // StringCallackListener handles the reply.
        mbtnSeeClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				progress.show();
				new HotelApi().getCardRefreshCode((int)hotelId, new StringCallackListener());
			}
		});
        Account_Clean = (ImageButton)findViewById(R.id.account_clean);
        Account_Clean.setOnClickListener(mClickListener);
        Password_Clean = (ImageButton)findViewById(R.id.password_clean);
        Password_Clean.setOnClickListener(mClickListener);
        mAccountname = (EditText)findViewById(R.id.score_accountname);
        mAccountname.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (!mAccountname.getText().toString().equals("")) {
					Account_Clean.setVisibility(ImageButton.VISIBLE);
				} else {
					Account_Clean.setVisibility(ImageButton.INVISIBLE);
				}
			}
        });
        mpassword = (EditText)findViewById(R.id.score_password);
        mpassword.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (!mpassword.getText().toString().equals("")) {
					Password_Clean.setVisibility(ImageButton.VISIBLE);
				} else {
					Password_Clean.setVisibility(ImageButton.INVISIBLE);
				}
			}
        });
    }
	
    /**
     * Closes without calling setResult, so the caller gets Android's default RESULT_CANCELED.
     */
    public void onCancel(View v) {
    	finish();
    }
    
    @Override
    public void onBackPressed(){
    	super.onBackPressed();
    }
    
    
	@Override
	protected void initData() {
		super.initData();
		// The string has 40 characters: the span 0 to 33 greys everything up to and including the
		// last comma, and 33 to 40 makes the last seven characters the register link.
		SpannableString unBindString = new SpannableString("提示：优惠券数量有限，仅提供给该集团注册会员，如您还不是注册会员，请立即注册会员");
		unBindString.setSpan(new ForegroundColorSpan(Color.rgb(153, 150, 146)), 0, 33,
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		unBindString.setSpan(new NoLinkClickable() {
			@Override
			public void onClick(View widget) {
				// The link does nothing while the static member link of CardHotelDetailsActivity
				// is an empty string.
				if (!CardHotelDetailsActivity.mMemberLink.equals("")){
					 Intent intent = new Intent(CouponBindActivity.this.mContext, WebViewActivity.class);
			     	 intent.setData(Uri.parse(CardHotelDetailsActivity.mMemberLink));
			     	 CouponBindActivity.this.startActivity(intent);
				}
			}}, 33,40,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		unBindRegisterText.setText(unBindString);
		unBindRegisterText.setMovementMethod(LinkMovementMethod.getInstance());
	}

    class BindClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_cancel_checknum:
                    mLayoutChecknum.setVisibility(View.GONE);
                    break;
                // A non-empty code repeats the bind with that code added; an empty code shows an
                // alert instead. In both cases the overlay is hidden below.
                case R.id.bt_sure_checknum:
                    if (!mChecknum.getText().toString().equals("")) {
                        mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
                        mHotelApi.bindCard(mAccountname.getText().toString(),
                                mpassword.getText().toString(), "all",
                                mChecknum.getText().toString(),
                                String.valueOf(hotelId),
                                new BindCard2Callback());
                    } else {
                        new AlertDialog.Builder(mContext)
                                .setTitle(R.string.dialog_title_tip).setMessage("验证码不能为空！")
                                .setPositiveButton(R.string.button_ok, null)
                                .create().show();
                    }
                    mLayoutChecknum.setVisibility(View.GONE);
                    break;
                case R.id.btbind:
                    // No obj is attached, so the handler shows its default binding message.
                    mHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESS);
                    // First round: no check code, so the reply decides whether a code is needed.
                    mHotelApi.bindCard(mAccountname.getText().toString(), mpassword.getText().toString(), "all",
                            String.valueOf(hotelId), new BindCardCallback());
                    break;
                case R.id.account_clean:
                    mAccountname.setText("");
                    break;
                case R.id.password_clean:
                    mpassword.setText("");
                    break;
            }
        }
    }

    /**
     * Handles the second bind, the one sent with the check code. Success closes with RESULT_OK.
     * Failure records bindSuccess as false and shows the server message, or a default one when
     * that message is empty.
     */
    class BindCard2Callback extends ApiRequestImpl<BindCard> {

        @Override
        public TypeReference<BindCard> getTypeReference() {
            return new TypeReference<BindCard>() {
            };
        }

        @Override
        public void onSuccess(BindCard result) {
            ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
            bindSuccess = true;
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onFailed(String errorMsg) {
            bindSuccess = false;
            ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
            String strMsg = TextUtils.isEmpty(errorMsg) ? "绑定积分卡失败" : errorMsg;
            Utils.showErrorDialog(mContext, mHandler, strMsg);
        }
    }

    /**
     * Handles the first bind. Its onSuccess picks the next step from the picture URL in the reply.
     */
    class BindCardCallback extends ApiRequestImpl<BindCard> {

        @Override
        public TypeReference<BindCard> getTypeReference() {
            return new TypeReference<BindCard>() {
            };
        }

        @Override
        public void onSuccess(BindCard result) {
            ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
            mPicurl = result.getPic();
            // Worked case: pic "" ends the screen with RESULT_OK, while any other value, null
            // included, leads to the check-code overlay. Failures only show the error, leaving
            // bindSuccess untouched.
            if (!"".equals(mPicurl)) {
                mHandler.sendEmptyMessage(HANDLER_CHECK_PIC);
            } else {
                bindSuccess = true;
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void onFailed(String errorMsg) {
            ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
            String strMsg = TextUtils.isEmpty(errorMsg) ? "绑定积分卡失败" : errorMsg;
            Utils.showErrorDialog(mContext, mHandler, strMsg);
        }
    }

    /**
     * Runs view changes asked for by the callbacks on the thread that created it in onCreate.
     */
    class BindHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case HANDLER_CHECK_PIC:
	                // Shows the overlay and loads the picture URL saved by BindCardCallback into
	                // the check image.
	                mLayoutChecknum.setVisibility(View.VISIBLE);
	                mImageLoader.displayImage(mPicurl, mCheckpic);
	                break;
	
	            case HANDLER_SHOW_PROGRESS:
	                String strMsg = (String) msg.obj;
	
	                // If the dialog is already showing, only its message is replaced (with null
	                // when no obj was sent). The default text is used only when a new dialog is
	                // created.
	                if (mProgressDialog != null && mProgressDialog.isShowing()) {
	                    mProgressDialog.setMessage(strMsg);
	                } else {
	                	if(TextUtils.isEmpty(strMsg))
	                		strMsg = "绑定中···";
	                    mProgressDialog = ProgressUtils.showProgressDialog(mContext, strMsg, false);
	                }
	                break;
	            // Dismisses the refresh dialog; the false passed as obj by the senders is never
	            // read.
	            case HANDER_REFRESH_HOTEL_PROGRESS:
	            	progress.dismiss();
	                break;
	            case REFRESH_CODE:
	            	// The obj is the new picture URL taken from the refresh reply in
	            	// StringCallackListener.
	            	String uri=(String) msg.obj;
	            	mImageLoader.displayImage(uri, mCheckpic);
	                break;
            }
        }

    }
    /**
     * Receives the raw check-picture refresh reply. Every outcome first posts the message that
     * dismisses the refresh dialog. IO and API errors then show an error dialog.
     */
    private class StringCallackListener implements ApiRequestCallback {

		@Override
		public void onRequestParameters(String url, ApiParameters params) {
		}

		@Override
		public void onToastNetworkIssue() {
		}

		@Override
		public void onIOException(IOException e) {
			mHandler.obtainMessage(HANDER_REFRESH_HOTEL_PROGRESS,false).sendToTarget();
			Utils.showErrorDialog(mContext, mHandler, "刷新验证码失败");
		}

		@Override
		public void onError(ApiException e) {
			mHandler.obtainMessage(HANDER_REFRESH_HOTEL_PROGRESS,false).sendToTarget();
			Utils.showErrorDialog(mContext, mHandler, "刷新验证码失败");
		}

		@Override
		public void onComplete(String data) {
			// A reply that is not JSON or has no "pic" field only prints the exception, and the
			// old picture stays.
			mHandler.obtainMessage(HANDER_REFRESH_HOTEL_PROGRESS,false).sendToTarget();
			try {
				JSONObject obj=new JSONObject(data);
				String uri=obj.getString("pic");
				mHandler.obtainMessage(REFRESH_CODE,uri).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public String getFromCache() {
			return null;
		}
		
	}
    /**
     * Draws the link text in a reddish colour without an underline. The empty onClick is meant to
     * be replaced, as the anonymous subclass in initData does.
     */
    private class NoLinkClickable extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.rgb(244, 136, 135));
				ds.setUnderlineText(false);
		}
		@Override
		public void onClick(View widget) {
		}
	}
}
