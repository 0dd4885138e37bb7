package com.bravanor.kazhu.net.api;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart/form-data body (UTF-8 text parts) that tells its listener how many bytes have been
 * written so far while it is sent, so an upload can show its progress.
 */
@SuppressWarnings("deprecation")
public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener mListener;

	public CustomMultipartEntity(ProgressListener listener) {
		super(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, mListener));
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener mListener;
		private long mTransferred = 0;

		public CountingOutputStream(OutputStream out, ProgressListener listener) {
			super(out);
			mListener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			mTransferred += len;
			mListener.transferred(mTransferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			mTransferred++;
			mListener.transferred(mTransferred);
		}
	}
}
