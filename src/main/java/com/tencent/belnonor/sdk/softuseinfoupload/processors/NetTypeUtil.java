/*
 * Finds the active network type as 1 (wifi), 2 (2g) or 3 (3g), or 0 for none or an unknown type,
 * and can return it as a name. A known result is cached in a static field until resetCache is
 * called.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.AppContext;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 获取网络信息
 */
public class NetTypeUtil {
	/**
	 * 0 also means nothing is cached, so a result of 0 is never cached.
	 */
	private static int cachedNetType = 0;

	/**
	 * 将网络类型转换为名称
	 */
	public static String getNetTypeName() {
		int type = getNetType();
		if (type == 2) {
			return "2g";
		} else if (type == 3) {
			return "3g";
		} else if (type == 1) {
			return "wifi";
		} else {
			// Type 0 comes back as the string "null", not a null reference.
			return "null";
		}
	}

	/**
	 * 重置缓存
	 */
	public static void resetCache() {
		// Makes the next getNetType call ask the system again, for example after the connection
		// changes.
		cachedNetType = 0;
	}

	/**
	 * 获取网络类型
	 */
	public static int getNetType() {
		// 有缓存时直接返回缓存的网络类型
		if (cachedNetType != 0) {
			return cachedNetType;
		}
		int netType = 0;
		try {
			ConnectivityManager manager = (ConnectivityManager) AppContext.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				// Each early return gives 0 and leaves the cache empty.
				return netType; // 0
			}
			TelephonyManager telManager = (TelephonyManager) AppContext.context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telManager == null) {
				return netType;
			}

			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo == null) {
				return netType;
			}

			// 1 for wifi
			if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = 1;
				cachedNetType = netType;
				return netType;
			} else {
				// 2 for 2g, 3 for 3g
				netType = mapNetworkType(telManager.getNetworkType());
			}
		} catch (Throwable e) {
			FileLog.logError("NetTypeUtil4QQPIM", "" + e.toString());
		}
		return netType;
	}
	
	 private static int mapNetworkType(int networkType) {
		 switch (networkType) {
			 case TelephonyManager.NETWORK_TYPE_GPRS:
			 case TelephonyManager.NETWORK_TYPE_EDGE: {
				 cachedNetType = 2;
				 return 2;
			 }
			 case TelephonyManager.NETWORK_TYPE_UMTS:
			 case TelephonyManager.NETWORK_TYPE_EVDO_0:
			 case TelephonyManager.NETWORK_TYPE_EVDO_A:
			 case TelephonyManager.NETWORK_TYPE_HSDPA: {
				 cachedNetType = 3;
				 return 3;
			 }
			 case TelephonyManager.NETWORK_TYPE_CDMA: {
				 cachedNetType = 2;
				 return 2;
			 }
		 }
		 // Types not listed, such as NETWORK_TYPE_LTE, give 0 and are not cached, so each call
		 // asks the system again.
		 return 0; // 无网络链接
	 }
	
}
