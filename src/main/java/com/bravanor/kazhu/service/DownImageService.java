/*
 * Downloads one image and caches it as a file, then stops itself. Each onStart reads the URL from
 * PreferenceManager and starts a DownThread. That thread fetches the bytes, decodes them into an
 * RGB_565 bitmap and passes it to addBitmapToCatch. addBitmapToCatch saves the bitmap as a JPEG
 * named by the MD5 of the URL, either in external storage or in the app's directory, and sets the
 * save-finished preference flag. Its finally block calls stopService even when it returns early or
 * fails.
 */
package com.bravanor.kazhu.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.bravanor.kazhu.manager.PreferenceManager;
import com.bravanor.kazhu.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.util.ByteArrayBuffer;

public class DownImageService extends Service
{
	/**
	 * 60 × 1000 = 60000 ms. The same value is used for both the connect timeout and the read
	 * timeout.
	 */
	private static final int CONNECT_TIMEOUT = 60 * 1000; 

	private String url;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind, so the service runs only through start
		// requests.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		// If no URL is stored, the download returns null, addBitmapToCatch returns early and the
		// service still stops through its finally block.
		url = PreferenceManager.getLoadUrl();
		// The download runs on its own thread because network I/O on the main thread is rejected
		// on Android. Each start request launches a separate thread.
		new DownThread(url).start();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}

	private class DownThread extends Thread
	{
		String imageUrl = null;

		public DownThread(String url)
		{
			this.imageUrl = url;
		}

		@Override
		public void run()
		{
			// The bitmap may be null after any failure. addBitmapToCatch treats null as having
			// nothing to save.
			addBitmapToCatch(imageUrl, this.loadImageFromUrl(imageUrl));
		}

		private Bitmap loadImageFromUrl(String url)
		{
			Bitmap bitMap = null;
			URL m;
			InputStream io = null;
			HttpURLConnection conn = null;
			try
			{
				if (url != null)
				{
					m = new URL(url);
					conn = (HttpURLConnection) m.openConnection();
					if (conn != null)
					{
						// 设置超时时间 
						conn.setConnectTimeout(CONNECT_TIMEOUT); 
		    	    	// 设置获取数据流的时间 
						conn.setReadTimeout(CONNECT_TIMEOUT); 
						// 发送连接请求
						conn.connect();
						io = conn.getInputStream();
						BufferedInputStream bis = new BufferedInputStream(io);
						// The buffer starts at 1024 bytes and grows as needed. BufferedInputStream
						// keeps the one-byte reads from going to the socket each time.
						ByteArrayBuffer bab = new ByteArrayBuffer(1024);
						int current = 0;
						while ((current = bis.read()) != -1)
						{
							bab.append((byte) current);
						}
						byte[] bs = bab.toByteArray();
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. A 1000×1000
						// image then takes 2 MB instead of 4 MB.
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						opt.inPurgeable = true;
						opt.inInputShareable = true;
						// Returns null if the bytes are not a decodable image, and that null is
						// passed on.
						bitMap = BitmapFactory.decodeByteArray(bs, 0,
								bs.length, opt);
					}
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (SocketException ste)
			{
				Log.e("loadImage:::", "超时ex");
				ste.printStackTrace();
			}
			catch (UnknownHostException une)
			{
				une.printStackTrace();
				Log.e("loadImage:::", "unknownHost");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				Log.i("ex", ex.toString());
			}
			finally
			{
				// Cleanup errors are only printed. The method still returns whatever bitmap was
				// decoded.
				try
				{
					if (io != null)
					{
						io.close();
					}
					if (conn != null)
					{
						conn.disconnect();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return bitMap;
		}

	}

	/** 将图片缓存到SD卡（无SD卡时存入应用目录），完成后停止服务 **/
	private void addBitmapToCatch(String url, Bitmap bmp)
	{
		FileOutputStream fos = null;
		try
		{
			// This return still runs the finally block, so the service stops and there is no
			// stream to close.
			if (url == null || bmp == null)
			{
				return;
			}
			String sdCard = Environment.getExternalStorageState();
			File file = null;
			File path = null;
			String fileName = url;
			// Saves to external storage only when it is mounted. Otherwise it writes to a fixed
			// internal app directory.
			if (!sdCard.equals(android.os.Environment.MEDIA_MOUNTED))
			{
				path = new File("/data/data/com.bravanor.kazhu/");
				// Naming the file by the MD5 of the URL bytes maps the same URL to the same file
				// each time.
				file = new File("/data/data/com.bravanor.kazhu/", StringUtil.getMD5(fileName.getBytes()));
			}
			else
			{
				path = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/KaZhu/");
				file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/KaZhu/", StringUtil.getMD5(fileName.getBytes()));
			}

			Log.i("file", file.getPath());
			// An existing file counts as already cached: the flag is set and no write is done. The
			// empty branch just continues to the write.
			if (file != null && !file.exists())
			{
			} else
			{
				PreferenceManager.setSaveImageFinish(true);
				return;
			}
			if (!path.exists() && path != null)
			{
				path.mkdirs();
			}
			if (file != null)
			{
				file.createNewFile();
				fos = new FileOutputStream(file);
				if (null != fos && bmp != null)
				{
					// Writes at JPEG quality 100. JPEG stores no alpha channel.
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}
			}
			// Reached only if nothing above threw. After an exception the flag is left as it was.
			PreferenceManager.setSaveImageFinish(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Stopping the service does not end this thread, so the stream is still closed after
			// the stop request.
			stopService();
			try
			{
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void stopService()
	{
		Intent intent = new Intent();
		// Stops by action string in this package (Android 5+ rejects an implicit service intent), so
		// the action must match the one the service is declared with.
		intent.setAction("com.bravanor.kazhu.service.DOWNIMAGESERVICE");
		intent.setPackage(getPackageName());
		stopService(intent);
	}
}
