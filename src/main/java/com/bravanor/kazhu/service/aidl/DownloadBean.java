/*
 * Plain holder shared between DownloadService and its binder callers. Because the binder is handed
 * back locally, callers hold the same objects that the worker thread updates.
 */
package com.bravanor.kazhu.service.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download: its url, the file name shown, the local path and the progress (below 0 waiting,
 * 0 to 100 percent, above 100 an error, 101 when the file cannot be created).
 */
public class DownloadBean implements Parcelable {
	private String url;
	private String name;
	private String path;
	/**
	 * -1 equals DownloadService.PROGRESS_WAITING, so a new bean starts as waiting.
	 */
	private int progress = -1;

	public DownloadBean() {
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(name);
		dest.writeString(path);
		// Fields are written in the order url, name, path, progress. createFromParcel reads them
		// back in that same order, and changing either side alone mixes the fields up.
		dest.writeInt(progress);
	}

	public static final Parcelable.Creator<DownloadBean> CREATOR = new Parcelable.Creator<DownloadBean>() {
		@Override
		public DownloadBean createFromParcel(Parcel source) {
			DownloadBean bean = new DownloadBean();
			bean.url = source.readString();
			bean.name = source.readString();
			bean.path = source.readString();
			bean.progress = source.readInt();
			return bean;
		}

		@Override
		public DownloadBean[] newArray(int size) {
			return new DownloadBean[size];
		}
	};
}
