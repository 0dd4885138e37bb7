package com.bravanor.kazhu.net;

import android.net.Uri;

import com.bravanor.kazhu.KaZhuApplication;
import com.bravanor.kazhu.activity.PostHotelActivity;
import com.bravanor.kazhu.activity.fragment.HotelShowFragment;
import com.bravanor.kazhu.net.api.CustomMultipartEntity;
import com.bravanor.kazhu.net.api.KaZhuApi;
import com.bravanor.kazhu.util.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;

/**
 * Sends the API requests: GET with the parameters as query string, POST as a UTF-8 form body, or,
 * with a picture, with the parameters as query string and a multipart/form-data body whose one part
 * is the file "img" (so the upload's progress counts the picture's bytes). Runs on the caller's
 * thread.
 */
public class HttpManager {

	private static final int TIMEOUT = 30 * 1000;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String openUrl(String url, KaZhuApi.HttpMethod method,
			ApiParameters params, ApiRequestCallback listener) throws ApiException {
		return openUrl(url, method, params, null, listener);
	}

	/**
	 * @return the answer's body. null when the trouble has already been told to the listener: no
	 *         network (onToastNetworkIssue) or an I/O failure (onIOException).
	 * @throws ApiException
	 *             when the server answers with a status other than 2xx
	 */
	public static String openUrl(String url, KaZhuApi.HttpMethod method,
			ApiParameters params, String picPath, ApiRequestCallback listener) throws ApiException {
		KaZhuApplication.NetState netState = KaZhuApplication.getContext().getNetState();
		if (netState == KaZhuApplication.NetState.NONET || netState == KaZhuApplication.NetState.UNKNOWN) {
			if (listener != null) {
				listener.onToastNetworkIssue();
			}
			return null;
		}
		HttpURLConnection conn = null;
		try {
			if (method == KaZhuApi.HttpMethod.GET) {
				conn = connect(url, encodeParameters(params));
			} else {
				// with a picture, the parameters go in the query string and the picture is the only part
				conn = connect(url, picPath == null ? null : encodeParameters(params));
				conn.setRequestMethod(method.name());
				conn.setDoOutput(true);
				if (picPath == null) {
					byte[] body = encodeParameters(params).getBytes(UTF8);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream os = conn.getOutputStream();
					os.write(body);
					os.close();
				} else {
					CustomMultipartEntity entity = new CustomMultipartEntity(new UploadProgress());
					entity.addPart("img", new FileBody(new File(picPath), ContentType.create("image/png")));
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
					conn.setFixedLengthStreamingMode(entity.getContentLength());
					OutputStream os = conn.getOutputStream();
					entity.writeTo(os);
					os.close();
				}
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new ApiException(conn.getResponseMessage(), status);
			}
			return read(conn.getInputStream());
		} catch (IOException e) {
			L.e("openUrl " + url, e);
			if (listener != null) {
				listener.onIOException(e);
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * @return url with the parameters as query string, in their order (also the key of the cache)
	 */
	public static String generateUrl(String url, ApiParameters params) {
		String query = encodeParameters(params);
		return query.length() == 0 ? url : url + "?" + query;
	}

	private static String encodeParameters(ApiParameters params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			String value = params.getValue(i);
			sb.append(Uri.encode(params.getKey(i))).append('=').append(value == null ? "" : Uri.encode(value));
		}
		return sb.toString();
	}

	/**
	 * Paths may hold raw text such as city names, so the address is sent in its escaped form.
	 */
	private static HttpURLConnection connect(String url, String query) throws IOException {
		URL u = new URL(url);
		String address;
		try {
			address = new URI(u.getProtocol(), null, u.getHost(), u.getPort(), u.getPath(), null, null)
					.toASCIIString();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
		if (query != null && query.length() > 0) {
			address += "?" + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return new String(out.toByteArray(), UTF8);
	}

	/**
	 * Pictures are uploaded by the hotel show post: the bytes of the file in flight go to
	 * PostHotelActivity.tempPost and its progress bar is told.
	 */
	private static class UploadProgress implements CustomMultipartEntity.ProgressListener {
		@Override
		public void transferred(long num) {
			PostHotelActivity.tempPost = (int) num;
			if (HotelShowFragment.mPostHandler != null) {
				HotelShowFragment.mPostHandler.sendEmptyMessage(HotelShowFragment.Handler_PROGRESS);
			}
		}
	}
}
