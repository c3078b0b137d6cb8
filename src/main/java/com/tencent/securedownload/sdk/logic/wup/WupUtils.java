/*
 * Decodes server replies. The raw bytes are Base64-decoded, parsed into a UniPacket whose strings
 * are read as UTF-8, and the entry named "resp" is then read into the type of the caller's
 * template object. Each failure is logged and turned into null, so callers need only a null check.
 */
package com.tencent.securedownload.sdk.logic.wup;

import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.Logger;
import com.qq.jce.wup.UniPacket;

public class WupUtils {
	/**
	 * resp is the template passed to getByClass. The result is null when data or resp is null,
	 * when the packet fails to decode, or when no "resp" entry can be read.
	 */
	public static Object decodeResponse(byte[] data, Object resp, boolean useByteBuffer) {
		Object result = null;
		if (data != null && resp != null) {
			UniPacket decoder = decodePacket(data, useByteBuffer);
			if (decoder == null) {
				return result;
			}

			Object obj = null;
			try {
				obj = decoder.getByClass("resp", resp);
			} catch (Exception e) {
				Logger.e("WupUtils", "getResp(), " + e.toString());
			}

			if (obj == null) {
				Logger.w("WupUtils", "getResp resp == null");
			} else {
				result = obj;
			}
		}

		return result;
	}

	public static UniPacket decodePacket(byte[] data, boolean useByteBuffer) {
		return createUniPacket(Base64Util.decode(data), useByteBuffer);
	}

	private static UniPacket createUniPacket(byte[] data, boolean useByteBuffer) {
		UniPacket decoder = new UniPacket(useByteBuffer);
		// The encoding must be set before decode so strings inside the packet are read as UTF-8.
		decoder.setEncodeName("UTF-8");
		try {
			decoder.decode(data);
		} catch (Exception e) {
			Logger.e("WupUtils", "getUniPacketFromDataBytes(), " + e.toString());
			decoder = null;
		}

		return decoder;
	}
}
