/*
 * Converts IPv4 addresses between dotted strings and ints, reads the device's Wi-Fi address and
 * compares addresses by their first three parts. ipToInt puts the first part in the top byte, and
 * intToIp reads it back the same way.
 */
package com.tencent.qqpim.ui.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.tencent.wscl.wslib.platform.Logger;

public class WifiUtil {
	/**
	 * 根据本机ip，推算出网关ip,本机ip前三段加上.1，例如192.168.1.1
	 */
	public static String getGatewayIp(String sLocalIp) {
		String gatewayIp = "";
		String strIps[] = null;
		if (sLocalIp == null) {
			return gatewayIp;
		}

		strIps = sLocalIp.split("\\.");

		if (strIps == null || strIps.length != 4) {
			return gatewayIp;
		}
		gatewayIp = strIps[0] + "." + strIps[1] + "." + strIps[2] + ".1";
		return gatewayIp;
	}

	/**
	 * 获取local wifi地址ip
	 */
	public static int getWifiIp(Context context) {
		String LocalWapIp = "";
		int lAddr = 0;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null) {
			return lAddr;
		}

		WifiInfo winfo = wifiManager.getConnectionInfo();
		if (winfo == null) {
			return lAddr;
		}

		int igAddr = winfo.getIpAddress();

		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(String.valueOf(igAddr & 0xff));
		sBuffer.append(".").append(String.valueOf((igAddr & 0xffff) >>> 8));
		sBuffer.append(".").append(String.valueOf((igAddr & 0xffffff) >>> 16));
		sBuffer.append(".").append(String.valueOf(igAddr >>> 24));

		LocalWapIp = sBuffer.toString();
		lAddr = ipToInt(LocalWapIp);

		return lAddr;
	}

	/**
	 * 利用java的位操作，将int类型的32位IP地址转换成10.10.1.32这样的字符串形式
	 */
	public static String intToIp(int iData) {
		if (iData == 0) {
			return "";
		}
		StringBuffer sBuffer = new StringBuffer();

		sBuffer.append((iData >> 24) & 0xff).append(".");
		sBuffer.append((iData >> 16) & 0xff).append(".");
		sBuffer.append((iData >> 8) & 0xff).append(".");
		sBuffer.append(iData & 0xff);
		return sBuffer.toString();
	}

	/**
	 * IP地址转换成int类型的32位数据
	 */
	public static int ipToInt(String ipString) {
		int retInt = 0;
		// Anything other than four parts returns 0; a non-numeric part throws
		// NumberFormatException, and a first part of 128 or more yields a negative int.
		String s[] = ipString.split("\\.");
		if (s.length == 4) {
			retInt = retInt + Integer.parseInt(s[3]);
			retInt = retInt + (Integer.parseInt(s[2]) << 8);
			retInt = retInt + (Integer.parseInt(s[1]) << 16);
			retInt = retInt + (Integer.parseInt(s[0]) << 24);
		}
		return retInt;
	}

	/**
	 * 根据两个ip,判断两个ip是否在同一网段
	 * 
	 * @param String
	 *        localIp
	 * @param String
	 *        remoteIp
	 * @return boolean isSameSubnet
	 */
	public static boolean isSameSubnet(String localIp, String remoteIp) {
		boolean isSameSubnet = false;
		if (localIp == null || remoteIp == null) {
			return isSameSubnet;
		}
		Logger.i("WifiUtil", "localIp = " + localIp + " remoteIp = " + remoteIp);

		String[] sLocalIp = null;
		String[] sRemotelpIp = null;
		sLocalIp = localIp.split("\\.");
		sRemotelpIp = remoteIp.split("\\.");
		if (sLocalIp == null || sRemotelpIp == null || sLocalIp.length != 4 || sRemotelpIp.length != 4) {
			return isSameSubnet;
		}
		if (sLocalIp[0].equals(sRemotelpIp[0]) && sLocalIp[1].equals(sRemotelpIp[1]) && sLocalIp[2].equals(sRemotelpIp[2])) {
			isSameSubnet = true;
		}
		return isSameSubnet;
	}
}
