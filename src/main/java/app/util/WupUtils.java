/*
 * Turns encrypted response bytes into JCE WUP objects: each payload is decrypted with
 * EncryptTool's default key, then decoded with UTF-8 strings into a UniPacket or a UniAttribute.
 * getResponse builds on decodePacket and pulls out one value by name, typed after the prototype
 * object it is given.
 */
package app.util;

import android.util.Log;

import com.qq.jce.wup.UniPacket;
import com.qq.jce.wup.UniAttribute;
import com.tencent.wscl.wslib.platform.EncryptTool;

public class WupUtils {
	private static final String TAG = "WupUtils";
	
	/**
	 * 通过callName来得到response
	 * 
	 * @param data
	 * @param callName
	 * @param responseObject
	 */
	public static Object getResponse(byte[] data, String callName, Object responseObject) {
		// Null input, a failed decrypt or decode, an exception from getByClass or a missing
		// callName entry all return null.
		if ((data == null) || (responseObject == null)) {
			return null;
		}

		UniPacket httpRequest = decodePacket(data);

		if (httpRequest == null)
			return null;

		Object resp = null;
		try {
			resp = httpRequest.getByClass(callName, responseObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp == null) {
			Log.i(TAG, "getResp resp == null");
			return null;
		}

		return resp;
	}
	
	public static UniPacket decodePacket(byte[] buffer) {
		// parsePacket returns null when decode throws, so callers must check for null.
		return parsePacket(EncryptTool.decryptBytesWithDefaultKey(buffer));
	}
	
	private static UniPacket parsePacket(byte[] buff) {
		UniPacket httpRequest = new UniPacket();
		httpRequest.setEncodeName("UTF-8");
		try {
			httpRequest.decode(buff);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
		return httpRequest;
	}
	
	public static UniAttribute decodeResponsePacket(byte[] buffer) {
		// Same steps as decodePacket but into a UniAttribute; both decode strings as UTF-8.
		byte[] decryptData = EncryptTool.decryptBytesWithDefaultKey(buffer);
		UniAttribute httpResponse = new UniAttribute();
		httpResponse.setEncodeName("UTF-8");
		try {
			httpResponse.decode(decryptData);
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
		return httpResponse;
	}
}
