/*
 * Lets the user pick a daily silence period for push messages as begin and end times in HH:mm
 * text. initViews seeds both times from PreferenceManager and shows them as labels, and tapping
 * either label opens a 24-hour TimePickerDialog that replaces that time in memory only. onPost
 * shows a progress dialog and sends both times through UserApi. SilenceDurationCallback then
 * dismisses the dialog and either stores the times and finishes with RESULT_OK, or shows a toast
 * and keeps the screen open for another try.
 */
package com.bravanor.kazhu.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TimePicker;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.net.ApiRequestImpl;
import com.bravanor.kazhu.net.api.UserApi;
import com.bravanor.kazhu.net.json.KazhuResponse;
import com.bravanor.kazhu.util.DateUtil;
import com.bravanor.kazhu.util.ProgressUtils;
import com.bravanor.kazhu.widget.TextValueLayout;

import java.util.Calendar;

import org.codehaus.jackson.type.TypeReference;

public class PushTimeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Taken from the launching intent's "id" and "type" extras, or from saved state after
	 * recreation, and written back under the same keys in onSaveInstanceState.
	 */
	private String mId;
	private int mType;

	private TextValueLayout mLayoutBegin, mLayoutEnd;

	/**
	 * Picked times live only in these fields until the server accepts them, so leaving through
	 * onCancel or after a failed post keeps the stored preferences unchanged.
	 */
	private String mBegin;
	private String mEnd;
	
	private CommentHander mHandler = null;
	private ProgressDialog mProgressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A non-null bundle means the activity is being recreated, so the saved values take
		// precedence over the intent extras.
		if (savedInstanceState != null) {
			mId = savedInstanceState.getString("id");
			mType = savedInstanceState.getInt("type");
		} else {
			mId = this.getIntent().getStringExtra("id");
			mType = this.getIntent().getIntExtra("type", 0);
		}
		
		mHandler = new CommentHander();
		setContentView(R.layout.activity_push_time);
	}

	@Override
	protected void initViews() {
		mLayoutBegin = (TextValueLayout) this.findViewById(R.id.tl_begin);
		mLayoutBegin.setOnClickListener(this);
		
		mBegin = PreferenceManager.getDurationBegin();
		mLayoutBegin.setLabel(mBegin);
		
		mLayoutEnd = (TextValueLayout) this.findViewById(R.id.tl_end);
		mLayoutEnd.setOnClickListener(this);

		mEnd = PreferenceManager.getDurationEnd();
		mLayoutEnd.setLabel(mEnd);
	}

	@Override
	protected void initData() {
		super.initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("id", mId);
		outState.putInt("type", mType);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		mId = savedInstanceState.getString("id");
		mType = savedInstanceState.getInt("type");
	}

	public void onCancel(View v) {
		finish();
	}

	public void onPost(View v) {

		// The dialog stays up until SilenceDurationCallback dismisses it in either onSuccess or
		// onFailed.
		mProgressDialog = ProgressUtils.showProgressDialog(mContext, R.string.push_silence_duration_saving, false);
		
		new UserApi().pushSilenceDuration(mBegin, mEnd, new SilenceDurationCallback());
		
	}

	class SilenceDurationCallback extends ApiRequestImpl<KazhuResponse> {

		@Override
		public TypeReference<KazhuResponse> getTypeReference() {
			return new TypeReference<KazhuResponse>() {}; 
		}

		@Override
		public void onSuccess(KazhuResponse response) {
			
			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			
			// Preferences are written only here, after the server accepted the pair, so the next
			// visit seeds the labels with the saved values.
			PreferenceManager.setDurationBegin(mBegin);
			PreferenceManager.setDurationEnd(mEnd);
			
			Intent intent = new Intent();
			PushTimeActivity.this.setResult(RESULT_OK, intent);
			
			PushTimeActivity.this.finish();
		}

		@Override
		public void onFailed(String message) {

			ProgressUtils.dismissProgressDialog(mHandler, mProgressDialog);
			
			// An empty or null server message falls back to the local failure string, so the toast
			// always has some text.
			if (TextUtils.isEmpty(message)) {
				message = PushTimeActivity.this.getString(R.string.push_silence_duration_save_failed);
			} 
			
			PushTimeActivity.this.showToast(message);
			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tl_begin:
			
			// The stored text is parsed with the same HH:mm pattern used to write it, so that the
			// picker opens on the current value, e.g. "22:30" opens at hour 22, minute 30.
			long begintime = DateUtil.toTime(mBegin, "HH:mm").getTime();
			Calendar begincalendar = Calendar.getInstance();
			begincalendar.setTimeInMillis(begintime);
			
			TimePickerDialog beginDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

					// Only the hour and minute of this calendar matter, because the value is
					// formatted back with HH:mm, e.g. hour 7 and minute 5 give "07:05".
					Calendar begincalendar = Calendar.getInstance();
					begincalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					begincalendar.set(Calendar.MINUTE, minute);

					mBegin = DateUtil.toTime(begincalendar, "HH:mm");
					
					mLayoutBegin.setLabel(mBegin);
				}
			}, begincalendar.get(Calendar.HOUR_OF_DAY), begincalendar.get(Calendar.MINUTE), true);
			
			beginDialog.show();
			
			break;
		case R.id.tl_end:
			
			// The end picker mirrors the begin picker but reads and writes mEnd and mLayoutEnd.
			long endtime = DateUtil.toTime(mEnd, "HH:mm").getTime();
			Calendar endcalendar = Calendar.getInstance();
			endcalendar.setTimeInMillis(endtime);
			
			TimePickerDialog endDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

					Calendar endcalendar = Calendar.getInstance();
					endcalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
					endcalendar.set(Calendar.MINUTE, minute);

					mEnd = DateUtil.toTime(endcalendar, "HH:mm");
					
					mLayoutEnd.setLabel(mEnd);
				}
			}, endcalendar.get(Calendar.HOUR_OF_DAY), endcalendar.get(Calendar.MINUTE), true);
			
			endDialog.show();
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Created in onCreate and passed to ProgressUtils when the progress dialog is dismissed; it
	 * handles no messages of its own.
	 */
	@SuppressLint("HandlerLeak")
	class CommentHander extends Handler {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	}
}
