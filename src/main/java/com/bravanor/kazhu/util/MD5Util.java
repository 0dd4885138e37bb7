/*
 * Computes MD5 digests of byte arrays or file contents and renders digests as hexadecimal text.
 * Failures yield null instead of an exception.
 */
package com.bravanor.kazhu.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class MD5Util {
	private static String encodingAlgorithm = "MD5";

	public static final byte[] md5sum(byte[] source) {
		// Null or empty input returns null rather than the digest of zero bytes.
		if (source == null || source.length == 0) {
			return null;
		}
		byte[] rs = null;
		MessageDigest mdTemp = null;
		try {
			mdTemp = MessageDigest.getInstance(encodingAlgorithm);
			mdTemp.update(source);
			rs = mdTemp.digest();
		} catch (Exception e) {
		}

		return rs;

	}

	public static String convertToHexString2(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Bytes below 0x10 give a single digit here, e.g. 0x0A becomes a, so the output length
			// varies with the data.
			resultSb.append(Integer.toHexString(b[i] & 0xff));
		}

		return resultSb.toString();

	}

	public static String convertToHexString(byte[] b) {
		StringBuffer resultSb = new StringBuffer();
		int l = b.length;
		for (int i = 0; i < l; ++i) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			// Pads to two digits, so a 16-byte MD5 digest always gives 32 characters.
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			resultSb.append(hex);
		}

		return resultSb.toString();
	}

	public static byte[] md5sum(File f) {
		InputStream fis = null;
		byte[] buffer = new byte[1024];
		int numRead = 0;
		MessageDigest md5;
		try {

			fis = new FileInputStream(f);
			md5 = MessageDigest.getInstance(encodingAlgorithm);
			// Reads in 1024-byte chunks until read returns 0 or -1 at end of file.
			while ((numRead = fis.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			return md5.digest();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
