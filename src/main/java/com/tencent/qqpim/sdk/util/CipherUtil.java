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
	 * 编码：Base64 text of the bytes on one line (e.g. encrypted bytes to store in a setting or as
	 * a file line); null input or an error gives null.
	 */
	public static String decodeString(byte[] bytes) {
		if (bytes != null) {
			try {
				byte[] encodedBytes = Base64Util.encode(bytes);
				if (encodedBytes != null) {
					return new String(encodedBytes, "UTF-8").replace("\r", "").replace("\n", "");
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
	 * The bytes of Base64 text (what decodeString(byte[]) wrote); null input or an error gives
	 * null.
	 */
	public static byte[] encodeToBytes(String text) {
		if (text != null) {
			try {
				return Base64Util.decode(text.getBytes("UTF-8"));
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
