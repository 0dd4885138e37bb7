package com.bravanor.kazhu.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a 128-bit key made of the MD5 digest of the key string (UTF-8). The
 * cipher text is Base64 (NO_WRAP) of the encrypted UTF-8 bytes. Null in, or any failure, gives
 * null.
 */
public class AES {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static String encryptString(String plain, String key) {
		if (plain == null) {
			return null;
		}
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			L.e("AES encrypt failed", e);
			return null;
		}
	}

	public static String decryptString(String cipherText, String key) {
		if (cipherText == null) {
			return null;
		}
		try {
			byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(
					Base64.decode(cipherText, Base64.NO_WRAP));
			return new String(out, "UTF-8");
		} catch (Exception e) {
			L.e("AES decrypt failed", e);
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] raw = MessageDigest.getInstance("MD5").digest(
				(key == null ? "" : key).getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(raw, "AES"));
		return cipher;
	}
}
