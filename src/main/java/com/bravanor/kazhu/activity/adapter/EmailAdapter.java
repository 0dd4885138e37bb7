/*
 * Lists email addresses in item_binded_email rows, each with a delete icon. A tap on the icon
 * passes that row's address to the DeleteClickCallback registered through setDelteteClickCallback.
 * The adapter itself never removes anything from its list, so a removal shows only after a new
 * list is passed to setHotels.
 */
package com.bravanor.kazhu.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.activity.BaseActivity;

import java.util.List;

public class EmailAdapter extends BaseAdapter {

	private BaseActivity mContext;

	private LayoutInflater mInflater = null;
	private List<String> mEmails;
	private DeleteClickCallback mDeleteClickCallback;

	public EmailAdapter(BaseActivity context, List<String> emails) {
		mContext = context;
		mEmails = emails;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setHotels(List<String> emails) {
		mEmails = emails;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == mEmails ? 0 : mEmails.size();
	}

	@Override
	public String getItem(int position) {
		return null == mEmails ? null : mEmails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final String emailaddress = getItem(position);

		ViewHodler holder = null;
		if (null == convertView) {
			holder = new ViewHodler();
			convertView = mInflater.inflate(R.layout.item_binded_email, null);
			holder.emailaddress = (TextView) convertView
					.findViewById(R.id.emailaddress);

			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			convertView.setTag(holder);

		} else {
			holder = (ViewHodler) convertView.getTag();
		}

		holder.emailaddress.setText(emailaddress);

		// A new listener is attached on every bind, so a recycled row reports the address it now
		// shows, not an earlier one.
		holder.delete.setOnClickListener(new deleteClickListener(emailaddress));

		return convertView;
	}

	/**
	 * Captures the address at bind time; clicks are ignored while no callback is set.
	 */
	class deleteClickListener implements View.OnClickListener {
		String mail = "";

		public deleteClickListener(String mail) {
			this.mail = mail;
		}

		@Override
		public void onClick(View v) {
			if (mDeleteClickCallback != null) {
				mDeleteClickCallback.onDeleteClick(this.mail);
			}
		}
	}

	class ViewHodler {
		TextView emailaddress;
		ImageView delete;

	}

	/**
	 * The listener reads this field at click time, so rows already on screen use the new callback
	 * at once.
	 */
	public void setDelteteClickCallback(DeleteClickCallback listener) {
		this.mDeleteClickCallback = listener;
	}

	public interface DeleteClickCallback {
		public void onDeleteClick(String mail);
	}

}
