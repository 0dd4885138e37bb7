package com.bravanor.kazhu.util;

public class StringUtil {

	/**
	 * 32 lower-case hex digits of the MD5 digest, used as a cache file name.
	 */
	public static String getMD5(byte[] data) {
		return MD5Util.convertToHexString(MD5Util.md5sum(data));
	}
}
