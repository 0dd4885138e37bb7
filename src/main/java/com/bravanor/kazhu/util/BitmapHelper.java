package com.bravanor.kazhu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapHelper {

	/**
	 * Saves bmp as PNG (the type the upload declares). False for a null bitmap or a failed write.
	 */
	public static boolean writeBitmap2File(Bitmap bmp, File file) {
		if (bmp == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			L.e("write bitmap failed", e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Decodes the file subsampled by a power of two until it fits maxW by maxH. Null when the
	 * file is not a picture.
	 */
	public static Bitmap getBitmapFromPath(String path, int maxW, int maxH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / sample > maxW || opts.outHeight / sample > maxH) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * An album picture scaled down to fit 1280 by 1280, as the camera pictures are.
	 */
	public static Bitmap revisionImageSize(String path) throws IOException {
		if (!new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		return getBitmapFromPath(path, 1280, 1280);
	}
}
