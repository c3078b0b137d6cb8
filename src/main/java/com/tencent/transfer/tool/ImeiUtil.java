/*
 * Gets and stores a device IMEI, preferring the copy saved in shared preferences under "IMEI" and
 * falling back to a fresh read from the device. isImeiDisable runs a one-time check guarded by the
 * "I_S_4_1_5" flag. It either keeps the saved value or re-reads one from the device, and saves the
 * result through setImeiToXml, which adds a "COMN:" prefix.
 */
package com.tencent.transfer.tool;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.common.util.LogUtil;

public class ImeiUtil
{
	
    private static final String TAG = "ImeiUtil";

    /**
     * An empty or null saved value triggers a device read. That result is returned as it is and is
     * not saved.
     */
    public static String getImei()
    {
	String imei = getImei(false);//第一次获取本地保存的imei
	if(imei != null && imei.length() > 0){
	    return imei;
	}else{
	    imei = getImei(true);//第二次直接从机器获取一次
	    return imei;
	}
	
    }

    /**
     * When refresh is false, this returns the stored string, including any "COMN:" prefix, or ""
     * if nothing is stored.
     */
    public static String getImei(boolean refresh)
    {
	
	String imei = null;
	if (refresh)
	{
	    imei = PlatformInfo.getImei();
	    LogUtil.i(TAG, "raw imei from machine" + imei);
	}
	else
	{
	    imei = getImeiFromXml();
	}
	return imei;
    }


    private static String getImeiFromXml()
    {
	return SharePrefUtil.getString("IMEI", "");
    }

    public static boolean isImeiDisable()
    {
	boolean isDisable = false;

	boolean isAppCompatibleIMEI415 = SharePrefUtil.getBoolean(
			"I_S_4_1_5", false);

	// Once the flag is set, the check is skipped and false is returned.
	if (!isAppCompatibleIMEI415)
	{
	    String oldIMEI = SharePrefUtil.getString("IMEI", "");
	    // Empty, "0", "null" and their "COMN:"-prefixed forms all count as no usable saved IMEI;
	    // e.g. "COMN:0" matches, so the device is queried.
	    if ("".equals(oldIMEI) || "0".equals(oldIMEI) || "null".equalsIgnoreCase(oldIMEI) ||
			"COMN:".equals(oldIMEI) || "COMN:0".equals(oldIMEI) ||
			"COMN:null".equalsIgnoreCase(oldIMEI) )
	    {
		LogUtil.e(TAG, "isImeiDisable()");

		String imei = PlatformInfo.getImei();
		// The flag stays unset here, so the next call repeats the device check.
		if (TextUtils.isEmpty(imei))
		{
		    LogUtil.i(TAG, "isImeiDisable() imei transfer_empty");
		    isDisable = true;
		}
		else if ("0".equals(imei) || "null".equals(imei))
		{
		    LogUtil.i(TAG, "isImeiDisable() imei 0,null");
		    isDisable = true;
		}
		else
		{
		    LogUtil.i(TAG, "isImeiDisable() imei = " + imei);
		    ImeiUtil.setImeiToXml(imei);
		    SharePrefUtil.setBoolean("I_S_4_1_5", true);
		}

	    }
	    else
	    {
		LogUtil.i(TAG, "isImeiDisable() oldImei = " + oldIMEI);
		// A plain saved value such as "12345" is rewritten as "COMN:12345". A value that already
		// has the prefix is left as it is.
		if (!oldIMEI.startsWith("COMN:"))
		{
		    ImeiUtil.setImeiToXml(oldIMEI);
		}
		SharePrefUtil.setBoolean("I_S_4_1_5", true);
	    }
	}
   
	    return isDisable;
	}   
    


    public static void setImeiToXml(String imei)
    {
	SharePrefUtil.setString("IMEI", "COMN:" + imei);
    }

    

    
    
}
