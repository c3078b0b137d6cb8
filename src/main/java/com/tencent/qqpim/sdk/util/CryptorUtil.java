/*
 * Turns the IMEI from ImeiUtil into key bytes. It cuts off the COMN: prefix that saveImei adds,
 * appends a fixed suffix and encodes the result as UTF-8; an encoding error gives null.
 */
package com.tencent.qqpim.sdk.util;

import com.tencent.wscl.wslib.platform.Logger;

import java.io.UnsupportedEncodingException;

public class CryptorUtil {

	public static byte[] getCryptoKey() {
		String imei = ImeiUtil.getImei();
		if (imei.startsWith("COMN:")) {
			imei = imei.substring(5, imei.length());
		}
		byte[] cryptoKey = null;
		try {
			cryptoKey = (imei + "SALT_PLACEHOLDER").getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logger.e("CryptorUtil", e.getMessage());
		}
		return cryptoKey;
	}

}
