package com.bravanor.kazhu.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The download service's interface, written out by hand in the form aidl would give it. The
 * service runs in the app's own process, so the Stub hands back the local object and nothing is
 * marshalled.
 */
public interface IDownloadService extends IInterface {

	/**
	 * Queues the url; a url already queued, running or done is not queued again unless it failed.
	 */
	public void addDowload(String url) throws RemoteException;

	public List<DownloadBean> getAllDownload() throws RemoteException;

	public boolean isAllCompleted() throws RemoteException;

	public static abstract class Stub extends Binder implements IDownloadService {
		private static final String DESCRIPTOR = "com.bravanor.kazhu.service.aidl.IDownloadService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IDownloadService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IDownloadService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
