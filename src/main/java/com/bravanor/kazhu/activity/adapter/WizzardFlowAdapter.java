/*
 * Supplies five fixed pages, each inflated from its own layout on every getView call, and never
 * reuses the recycled view. getItem returns null because the pages carry no data. Only the last
 * page reacts to a tap: it clears the first-login preference, opens LoginActivity and finishes the
 * host activity.
 */
package com.bravanor.kazhu.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.LoginActivity;
import com.bravanor.kazhu.manager.PreferenceManager;

public class WizzardFlowAdapter extends BaseAdapter {

	private Activity mContext = null;
	private LayoutInflater mInflater = null;

	public WizzardFlowAdapter(Activity context) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Five pages, matching switch cases 0 to 4 in getView.
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is overwritten in every handled case, so each call builds a fresh page.
		switch (position) {
		case 0:
			convertView = mInflater.inflate(
					R.layout.adapter_indicator_wizzard1, null);
			break;
		case 1:
			convertView = mInflater.inflate(
					R.layout.adapter_indicator_wizzard2, null);
			break;
		case 2:
			convertView = mInflater.inflate(
					R.layout.adapter_indicator_wizzard3, null);
			break;
		case 3:
			convertView = mInflater.inflate(
					R.layout.adapter_indicator_wizzard4, null);
			break;
		case 4:
			convertView = mInflater.inflate(
					R.layout.adapter_indicator_wizzard5, null);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cleared before leaving, so the stored flag reads false once the wizard is
					// done.
					PreferenceManager.setFirstLogin(false);
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
					// Finishing the host removes it from the back stack, so Back from the login
					// screen does not return here.
					mContext.finish();
				}
			});
			break;

		default:
			break;
		}

		return convertView;
	}
}
