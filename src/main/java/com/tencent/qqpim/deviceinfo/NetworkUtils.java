/*
 * Static helpers with no shared state. They give the Wi-Fi IPv4 address as text, integer codes for
 * the APN name and for the network type, and the title of the current page. They also convert
 * between date strings and epoch milliseconds, split semicolon lists and fill a random-percent
 * placeholder. The private constructor keeps the class from being instantiated. Parse failures
 * return 0 and format failures return an empty string instead of throwing.
 */
package com.tencent.qqpim.deviceinfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.utils.NetworkTypeUtil;
import com.tencent.qqpim.sdk.util.device.ApnUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.ui.sms.BigPictureView;
import com.tencent.qqpim.ui.sms.WifiConnectController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NetworkUtils {
	
	private static final String TAG = NetworkUtils.class.getSimpleName();
  
    private NetworkUtils() {}

    /**
     * <p>获取WIFI的Ip地址。<p/>
     * @return String 返回WIFI的Ip地址
     */
    public static String getLocalIpAddress() {
        // Returns an empty string when the Wi-Fi manager is missing or Wi-Fi is off, but null when
        // Wi-Fi is on and no connection info could be read.
        String ipAddressStr = null;

        WifiManager wifiManager = (WifiManager) ContextHolder.context.getSystemService(Context.WIFI_SERVICE);

        // 检查Wifi状态
        if (wifiManager != null && wifiManager.isWifiEnabled()) {

            // 获取wifi连接信息
            WifiInfo wifiinfo = null;
            // Exceptions from getConnectionInfo are caught and printed, which leaves wifiinfo
            // null.
            try {
                wifiinfo = wifiManager.getConnectionInfo();
            } catch (final Exception e) {
                e.printStackTrace();
            }
            if (wifiinfo != null) {

                // 获取IP地址
                ipAddressStr = intToIpString(wifiinfo.getIpAddress());
            }
        } else {
            ipAddressStr = "";
        }

        return ipAddressStr;
    }

    /**
     * <p>Int转换为IP地址。<p/>
     * @param ipAddress
     * @return int 返回IP地址的string
     */
    public static String intToIpString(int ipAddress) {
        // Reads the lowest byte as the first octet, so 0x0100A8C0 gives 192.168.0.1. Each shift is
        // masked with 0xFF, so a negative input still yields octets in 0..255; for example, -1
        // gives 255.255.255.255.
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
    }

    /**
     * <p>获取APN类型信息。<p/>
     * @return int APN类型信息
     * <pre>
     * 	值 	名称
     *	1	wlan
     *	2 	cmwap
     *	3 	cmnet
     *	4 	3gwap
     *	5 	3gnet
     *	6 	uniwap
     *	7 	uninet
     *	8 	ctwap
     *	9 	ctnet
     *	10 	#777
     * </pre>
     */
    public static int getApnType() {
        int apnTypeId = 0;

        // Names are matched case-sensitively. A null name, or any name not in the list, gives 0.
        String currentApn = ApnUtil.getApnName();
        if(currentApn != null) {
	        if (currentApn.equals("Wlan")) { apnTypeId = 1; 
	        } else if (currentApn.equals("cmwap")) { apnTypeId = 2;
	        } else if (currentApn.equals("uniwap")) { apnTypeId = 6;
	        } else if (currentApn.equals("3gwap")) { apnTypeId = 4;
	        } else if (currentApn.equals("ctwap")) { apnTypeId = 8;
	        } else if (currentApn.equals("cmnet")) { apnTypeId = 3;
	        } else if (currentApn.equals("uninet")) { apnTypeId = 7;
	        } else if (currentApn.equals("3gnet")) { apnTypeId = 5;
	        } else if (currentApn.equals("ctnet")) { apnTypeId = 9;
	        } else if (currentApn.equals("#777")) { apnTypeId = 10;
	        } else apnTypeId = 0;
        }
        
        return apnTypeId;
    }


    /**
     * <p>获取当前网络类型。<p/>
     * @return int 返回当前网络类型：2、5，其他情况为0
     */

    public static int getNetworkGeneration() {
        int networkType = 0;
        // Maps NetworkTypeUtil code 1 to 2, codes 2 and 3 to 5, and any other code to 0.
        final int netType = NetworkTypeUtil.getNetworkType();
        switch (netType) {
        case 1:
            networkType = 2;
            break;
        case 2:
            networkType = 5;
            break;
        case 3:
            networkType = 5;
            break;
        default:
            break;
        }
        return networkType;
    }


    /**
     * <p>获取当前界面的名称。<p/>
     * @return String 当前界面名称
     */
    public static String getCurrentPageName() {

        final BigPictureView bigPicture = WifiConnectController.getInstance();

        // The title comes from the shared controller instance only while that instance reports
        // checked; otherwise the result is empty.
        if (bigPicture.isChecked()) {

            return bigPicture.getTitle();
        } else {

            return "";
        }

    }
    private static final String FORMAT_DATE = "yyyy-MM-dd";

    
    /**
     * <p>时间转换为毫秒。<p/>
     * @param dateStr
     * @return long 返回毫秒
     */
    public static long parseDateToMillis(final String dateStr) {
        // Each call creates its own SimpleDateFormat, so no formatter is shared, since
        // SimpleDateFormat is not thread-safe. Parsing uses the default time zone, so a date maps
        // to local midnight.
        final SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE);
        long result = 0L;
        try {
            final Date date1 = sdf.parse(dateStr);
            Logger.d(TAG, "date1.getTime() = " + date1.getTime());
            result = date1.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse error returns 0, which cannot be told apart from the epoch itself.
        return result;
    }


    private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * <p>时间转换为毫秒。<p/>
     * @param dateStr
     * @return long 返回毫秒
     */
    public static long parseDateTimeToMillis(final String dateStr) {
        // Works like parseDateToMillis but with a time part. The input must match yyyy-MM-dd
        // HH:mm:ss in the default time zone, or the result is 0.
        final SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DATE_TIME);
        long result = 0L;
        try {
            final Date date = sdf.parse(dateStr);
            result = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * <p>时间转换为指定格式。<p/>
     * @param date
     * @return String 按照指定格式，返回时间
     */
    public static String formatDateTime(final long date) {
        // Formats epoch milliseconds in the default time zone; if an exception occurs, the result
        // stays empty.
        final Date d = new Date(date);
        SimpleDateFormat sdf = null;
        String result = "";

        try {
            sdf = new SimpleDateFormat(FORMAT_DATE_TIME);
            result = sdf.format(d);
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Returns null for null or empty input. Otherwise it trims the string, strips at most one
     * leading and one trailing semicolon, then splits on semicolons: " ;a;b; " gives [a, b], while
     * "a;;b" keeps an empty middle item.
     */
    public static List<String> splitSemicolonList(final String str) {
    	if(TextUtils.isEmpty(str)) {
    		return null;
    	}
    	
    	List<String> list = new ArrayList<String>();
    	
    	String target = str.trim();
    	
    	if(target.startsWith(";")) {
    		target = target.substring(1);
    	}
    	
    	if(target.endsWith(";")) {
    		target = target.substring(0, target.length() - 1);
    	}
    	
    	final String regex = ";";
    	String[] array = target.split(regex);
    	for(int i = 0; i < array.length; i++) {
    		list.add(array[i]);
    	}
    	
    	return list;
    }
    
    /**
     * Every "s%" gets the same random value from 1 to 100 followed by %, because randomInt runs
     * only once; for example, "up to s%" may become "up to 37%".
     */
    public static String replaceRandomPlaceholder(final String str) {
    	String source = str;
    	if(str.contains("s%")) {
    		source = str.replace("s%", randomInt(100) + "%");
    	}
    	return source;
    }
    
    public static int randomInt(final int bound) {
		// Math.random is in [0, 1), so for a positive bound the cast gives a value from 1 to bound
		// inclusive. With bound 100, a random value of 0.999 gives 100.9, which becomes 100.
		double doubleRandom =  Math.random() * bound + 1;
		int intRandom = (int) doubleRandom;
		return intRandom;
	} 

}
