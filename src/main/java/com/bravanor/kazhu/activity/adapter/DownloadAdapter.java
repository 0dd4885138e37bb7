/*
 * Shows DownloadBean entries as rows with a name, a status line and a progress bar. getView reads
 * three states from the bean's progress value: below 0 means waiting, 0 to 100 is a percentage,
 * and above 100 is an error code. setNotifications swaps in a new list and triggers a redraw; a
 * null list shows as empty.
 */
package com.bravanor.kazhu.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravanor.kazhu.R;
import com.bravanor.kazhu.service.aidl.DownloadBean;

import java.util.List;

public class DownloadAdapter extends BaseAdapter {

	private Context mContext = null;

	private LayoutInflater mInflater = null;

	private List<DownloadBean> mDownloadBeans = null;

	public DownloadAdapter(Context context, List<DownloadBean> downloadBeans) {
		mContext = context;
		mDownloadBeans = downloadBeans;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setNotifications(List<DownloadBean> downloadBeans) {
		mDownloadBeans = downloadBeans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return null == mDownloadBeans ? 0 : mDownloadBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return mDownloadBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadBean downloadBean = mDownloadBeans.get(position);
		ViewHodler hodler = null;
		if (null == convertView) {
			hodler = new ViewHodler();
			convertView = mInflater.inflate(R.layout.adapter_download, null);
			hodler.title = (TextView) convertView.findViewById(R.id.tv_title);
			hodler.subTitle = (TextView) convertView
					.findViewById(R.id.tv_sub_title);
			hodler.progressbar = (ProgressBar) convertView
					.findViewById(R.id.progressbar);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		// The title, the subtitle color and the bar are reset first, so a recycled row never keeps
		// the red error color or the bar of another download.
		hodler.title.setText(downloadBean.getName());
		hodler.subTitle.setTextColor(mContext.getResources().getColor(
				R.color.gray));
		hodler.subTitle.setText(downloadBean.getPath());
		hodler.progressbar.setProgress(0);

		// For example, -1 shows the waiting text and 101 shows the cannot-create-file text in red.
		// 102, or any other value above 100, shows the generic failure text in red. In the waiting
		// and error cases the path set above is replaced; only the 0 to 100 case keeps it.
		int ret = downloadBean.getProgress();
		if (ret < 0) {
			hodler.subTitle.setText(R.string.download_waiting_begin);
		} else if (ret > 100) {
			hodler.subTitle.setTextColor(Color.RED);
			switch (ret) {
			case 101:
				hodler.subTitle.setText(R.string.download_cannot_create_file);
				break;

			default:
				hodler.subTitle.setText(R.string.download_failed);
				break;
			}
		} else {
			// The progress bar only shows a percentage in this range; waiting and error rows show
			// an empty bar. The title becomes, for example, "name(42%)".
			hodler.progressbar.setProgress(downloadBean.getProgress());
			hodler.title.setText(downloadBean.getName()
					+ new StringBuilder("(").append(
							Integer.toString(ret)).append('%').append(')'));
		}

		return convertView;
	}

	/**
	 * Caches the three child views, which are looked up once for each inflated row.
	 */
	class ViewHodler {
		TextView title;
		TextView subTitle;
		ProgressBar progressbar;
	}

}
