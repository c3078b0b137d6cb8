/*
 * Classifies the active connection. Wi-Fi is detected through ConnectivityManager; otherwise the
 * generation comes from TelephonyManager's radio type.
 */
package com.tencent.qqpim.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.qqpim.sdk.context.ContextHolder;

public class NetworkUtil {

	/**
	 * 获取当前网络状态
	 * 
	 * @return 网络状态：0-未连接，1-wifi，2-2G，3-3G，4-4G
	 */
	public static int getNetworkType() {
		final ConnectivityManager connMgr = (ConnectivityManager) ContextHolder.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null) {
			return 0;
		}
		TelephonyManager mTelephonyManager = (TelephonyManager) ContextHolder.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service gives 0 even when Wi-Fi is up, because this check runs
		// before the connection type is read.
		if (mTelephonyManager == null) {
			return 0;
		}

		NetworkInfo activeNetInfo = null;
		// An exception from getActiveNetworkInfo is swallowed and treated as no connection.
		try {
			activeNetInfo = connMgr.getActiveNetworkInfo();
		} catch (Exception e) {
		}

		if (activeNetInfo == null) {
			return 0;
		} else {
			final int connType = activeNetInfo.getType();
			if (connType == ConnectivityManager.TYPE_WIFI) {
				return 1;
			}
			// Any active network other than Wi-Fi is graded by the phone's radio type, whatever
			// the actual link is.
			return mapTelephonyNetworkType(mTelephonyManager.getNetworkType());
		}
	}

	/**
	 * 转化手机网络状态
	 * 
	 * @param netType
	 *            手机网络状态
	 * @return 网络状态：0-未知，2-2G，3-3G，4-4G
	 */
	private static int mapTelephonyNetworkType(int netType) {
		switch (netType) {
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return 2;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return 3;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 4;
		// Types not listed, such as NETWORK_TYPE_UNKNOWN or newer ones, map to 0.
		default:
			return 0;
		}
	}

}
