package com.tencent.qqpim.sdk.util;

import com.tencent.wscl.wslib.platform.Base64Util;

/**
 * 加密解密工具类
 * 
 */
public class CipherUtil {

	/**
	 * 解码
	 */
	public static String decodeString(String text) {
		// Every failure path, whether null input, a null decode result or any thrown error,
		// returns null instead of throwing.
		if (text != null) {
			try {
				byte[] bytes = Base64Util.decode(text.getBytes("UTF-8"));
				if (bytes != null) {
					return new String(bytes, "UTF-8");
				} else {
					return null;
				}
			} catch (Throwable t) {
				t.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Base64 of the text's UTF-8 bytes; null input or an error gives null.
	 */
	public static byte[] encodeToBytes(String text) {
		if (text != null) {
			try {
				byte[] bytes = Base64Util.encode(text.getBytes("UTF-8"));
				return bytes;
			} catch (Throwable t) {
				t.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Same as decodeString, but takes the Base64 bytes directly.
	 */
	public static String decodeBytesToString(byte[] bytes) {
		if (bytes != null) {
			try {
				byte[] decodedBytes = Base64Util.decode(bytes);
				if (decodedBytes != null) {
					return new String(decodedBytes, "UTF-8");
				} else {
					return null;
				}
			} catch (Throwable t) {
				t.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

}
