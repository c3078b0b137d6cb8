/*
 * Returns one fixed string literal that no state or input affects.
 */
package com.tencent.securedownload.sdk.util;

public class TextHolder {

	public static String getText() {
		return "SECRET_KEY_PLACEHOLDER";
	}

}
