package com.tencent.wscl.wslib.platform;

import android.text.SpannableString;
import android.text.TextUtils;
import android.webkit.URLUtil;

public final class StringUtil {

	/**
	 * 判断两个字符串是否相等
	 * 
	 * @param paramString1
	 * @param paramString2
	 * @return boolean
	 */
	public static boolean isStringEqual(String paramString1, String paramString2) {
		// Two nulls are equal; exactly one null is unequal.
		if (paramString1 == paramString2) {
			return true;
		} else if (paramString1 != null) {
			return paramString1.equals(paramString2);
		}

		return false;
	}

	/**
	 * 判断str是否为空
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean isBlank(String str) {
		// Whitespace-only counts as blank. isBlankOrNull behaves identically.
		return (str == null || "".equals(str.trim()));
	}

	/**
	 * 判断str是否为null或长度为0，与isBlank不同，只含空白的字符串不算空
	 */
	public static boolean isEmpty(String str) {
		return (str == null || str.length() == 0);
	}

	/**
	 * The text in Unicode compatibility form (NFKC: full-width letters and digits become their
	 * plain forms), so two names typed differently compare equal; null gives "".
	 */
	public static String normalize(String str) {
		return str == null ? "" : java.text.Normalizer.normalize(str, java.text.Normalizer.Form.NFKC);
	}

	public static boolean isSpannableBlank(SpannableString sp) {
		return (sp == null || "".equals(sp.toString().trim()));
	}

	/**
	 * 判断str是否为空
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean isBlankOrNull(String str) {
		return (str == null || "".equals(str.trim()));
	}
	
	
	/**
	 * 把字节数组转Integer
	 * 
	 * @param bytes
	 * 
	 * @return
	 */
	public static int bytesToInt(byte[] bytes) {
		if (bytes != null && bytes.length == 4) {
			// Big-endian. Masking after each shift stops sign extension, e.g.
			// {0x00,0x00,0x01,0xFF} gives 511. Any length but 4 gives 0, indistinguishable from a
			// real zero.
			return (bytes[0] << 24) & 0xff000000 | (bytes[1] << 16) & 0x00ff0000 | (bytes[2] << 8) & 0x0000ff00
					| (bytes[3]) & 0x000000ff;
		} else {
			return 0;
		}
	}

	/**
	 * Integer转字节数组
	 * 
	 * @param param
	 * @return
	 */
	public static byte[] intToBytes(int param) {
		byte[] result = new byte[4];
		// Inverse of bytesToInt: 511 becomes {0, 0, 1, -1}.
		result[0] = (byte) ((param >> 24) & 0xff);
		result[1] = (byte) ((param >> 16) & 0xff);
		result[2] = (byte) ((param >> 8) & 0xff);
		result[3] = (byte) ((param) & 0xff);
		return result;
	}
	
	/**
	 * True for a non-empty string that is neither a valid URL nor contains both "." and "/".
	 */
	public static boolean isPlainName(String name){
		
		if(TextUtils.isEmpty(name)){
			return false;
		}
		
		if(URLUtil.isValidUrl(name)){
			return false;
		} else if(name.contains(".") && name.contains("/")){
			return false;
		}
		
		return true;
	}
	
	public static String nullToEmpty(String str){
		return str == null?"":str;
	}

	/**
	 * Splits str at every separator that is not escaped. A backslash followed by one of the
	 * escapable characters stands for that character itself (the backslash is dropped) and never
	 * splits; any other backslash is kept as it is. Empty pieces are kept, so "a;;b" gives "a", "",
	 * "b"; a null or empty str gives an empty list.
	 */
	public static java.util.List<String> split(String str, char[] escapable, char separator) {
		java.util.List<String> pieces = new java.util.ArrayList<String>();
		if (str == null || str.length() == 0) {
			return pieces;
		}
		StringBuilder current = new StringBuilder();
		int length = str.length();
		for (int i = 0; i < length; i++) {
			char c = str.charAt(i);
			if (c == '\\' && i + 1 < length && isOneOf(str.charAt(i + 1), escapable)) {
				current.append(str.charAt(i + 1));
				i++;
			} else if (c == separator) {
				pieces.add(current.toString());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		pieces.add(current.toString());
		return pieces;
	}

	private static boolean isOneOf(char c, char[] chars) {
		if (chars == null) {
			return false;
		}
		for (char each : chars) {
			if (each == c) {
				return true;
			}
		}
		return false;
	}

}
