/*
 * Keeps a list of ids in one preference entry under "S_C_I_L", joined by ';' and stored as the hex
 * form of the Base64 encoding of the UTF-8 bytes. appendId reads, extends and writes back the
 * whole string, while getIds reads and splits it. The public methods and the codec helpers are
 * static synchronized on the class, so one appendId's read and write cannot interleave with
 * another call.
 */
package com.tencent.belnonor.apps.smscleanup;

import android.text.TextUtils;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Base64Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cache used for clean up
 * 
 */
public class SmsCleanupCache {
	
	public synchronized static void appendId(String id){
		// Example: a stored list of "12;34" with appendId("56") becomes "12;34;56". The id itself
		// is not checked here.
		String oldString = loadStoredValue();
		String newString = null;
		if (!TextUtils.isEmpty(oldString)){
			newString = oldString + ";" + id;
		} else {
			newString = id;
		}
		
		saveStoredValue(newString);
	}
	
	public synchronized static List<String> getIds(){
		List<String> result = new ArrayList<String>();
		String stringCache = loadStoredValue();
		if (!TextUtils.isEmpty(stringCache)){
			String[] ids = stringCache.split(";");
			for (String id : ids){
				// Keeps only parts made of digit characters, so a non-numeric piece in the stored
				// text is dropped instead of returned.
				if (id != null && TextUtils.isDigitsOnly(id)){
					result.add(id);
				}
			}
		}
		return result;
	}
	
	// 读取失败或无法解码时返回原始存储值，出错时返回空串
	private synchronized static String loadStoredValue(){
		String encoded = PreferenceStore.getInstance().getString("S_C_I_L", "");
		if (!TextUtils.isEmpty(encoded)){
			try {
				// If the text is not valid hex, or Base64 decoding yields null, the raw preference
				// text is returned unchanged and is then split as ids.
				byte[] encodedByte = hexToBytes(encoded);
				if (encodedByte != null){
					byte[] decoded = Base64Util.decode(encodedByte);
					if (decoded != null){
						encoded = new String(decoded, "utf-8");
					}
				}
			} catch (Exception e){
				e.printStackTrace();
				encoded = "";
			}
			
		}
		
		return encoded;
	}
	
	private synchronized static byte[] hexToBytes(String hex){
		byte[] result = null;
		if (hex != null && hex.length() > 0){
			// Integer division drops a trailing odd character; for example "4d1" is read as the
			// single byte from "4d".
			int length = hex.length()/2;
			result = new byte[length];
			for (int i = 0; i < length; i++){
				int start = i << 1;
				String hexStr = hex.substring(start, start + 2);
				if (!TextUtils.isEmpty(hexStr) && isAllHexDigits(hexStr)){
					// Example: "4d" parses to 77.
					result[i] = (byte)(Integer.parseInt(hexStr, 16) & 0xFF);
					
				} else {
					result = null;
					break;
				}
			}
		}
		
		return result;
	}
	
	private synchronized static void saveStoredValue(String value){
		// An empty value writes nothing, so the previously stored entry stays in place.
		if (!TextUtils.isEmpty(value)){
			String stringToStore = value;
			
			try {
				byte[] stringBytes = value.getBytes("utf-8");
				if (stringBytes != null){
					
					byte[] encoded = Base64Util.encode(stringBytes);
					
					if (encoded != null){
						stringToStore = bytesToHex(encoded);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				stringToStore = "";
			}
			PreferenceStore.getInstance().putString("S_C_I_L", stringToStore);
		}
	}
	
	private synchronized static String bytesToHex(byte[] bytes){
		StringBuilder hex = new StringBuilder();
		if (bytes != null && bytes.length > 0){
			for (byte b : bytes){
				// Masking with 0xFF keeps negative bytes in 0..255, and a single digit is padded;
				// for example 0x0a is written as "0a".
				String hexStr = Integer.toHexString(b & 0xFF);
				if (hexStr.length() < 2){
					hex.append(0);
				}
				hex.append(hexStr);
			}
		}
		return hex.toString();
	}
	
	private static boolean isAllHexDigits(String string) {		
		for (int i = string.length(); --i >= 0;) {
			// Character.digit returns -1 for any character that is not a base-16 digit.
			if (Character.digit(string.charAt(i), 16) < 0) {
				return false;
			}
		}
		return true;
	}
}
