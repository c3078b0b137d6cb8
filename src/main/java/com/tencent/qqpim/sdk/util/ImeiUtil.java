/*
 * Supplies the IMEI, preferring the copy stored under preference key IMEI and falling back to the
 * device value from PlatformInfo. saveImei always stores it with a COMN: prefix. isImeiDisabled
 * runs a check guarded by flag I_S_4_1_5: it either re-saves an older unprefixed stored value with
 * the prefix, or reads the device IMEI and saves it. It reports true only when the device gives no
 * usable value.
 */
package com.tencent.qqpim.sdk.util;

import android.text.TextUtils;

import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

public class ImeiUtil {

    public static String getImei() {
        String imei = getImeiFromSource(false);
        // An empty cache falls back to the device, so the result is whatever PlatformInfo returns.
        if (imei == null || imei.length() <= 0) {
            imei = getImeiFromSource(true);
        }
        return imei;
    }

    public static String getImeiFromSource(boolean formRaw) {
        String ime = "";
        if (formRaw) {
        	//来源于真实接口
            ime = PlatformInfo.getImei();
            Logger.i("ImeiUtil", "raw imei from machine" + ime);
        } else {
        	//来源于缓存
            ime = getCachedImei();
        }
        return ime;
    }
    
    private static String getCachedImei(){
    	return PreferenceStore.getInstance().getString("IMEI", "");
    }

    public static boolean isImeiDisabled() {
        boolean blImeiIsDisable = false;
        boolean ImeiIsDisableChecked = PreferenceStore.getInstance().getBoolean("I_S_4_1_5", false);
        if (!ImeiIsDisableChecked) {
            String oldImei = PreferenceStore.getInstance().getString("IMEI", "");
            // These placeholder values count as no stored IMEI, so the device is asked instead.
            if (!"".equals(oldImei) && !"0".equals(oldImei) && !"null".equalsIgnoreCase(oldImei) && !"COMN:".equals(oldImei) && !"COMN:0".equals(oldImei)
                    && !"COMN:null".equalsIgnoreCase(oldImei)) {
                Logger.i("ImeiUtil", "isImeiDisable() oldImei = " + oldImei);
                // An already prefixed value is kept as it is, because saving it again would give
                // COMN:COMN:.
                if(!oldImei.startsWith("COMN:")) {
                	saveImei(oldImei);
                }

                // Once this flag is set, later calls skip the whole check and return false.
                PreferenceStore.getInstance().putBoolean("I_S_4_1_5", true);
            } else {
                Logger.i("ImeiUtil", "isImeiDisable()");
                String imei = PlatformInfo.getImei();
                if (TextUtils.isEmpty(imei)) {
                    Logger.i("ImeiUtil", "isImeiDisable() imei empty");
                    // The flag is not set in this case, so the next call asks the device again.
                    blImeiIsDisable = true;
                } else if ("0".equals(imei) || "null".equals(imei)) {
                    Logger.i("ImeiUtil", "isImeiDisable() imei 0,null");
                    blImeiIsDisable = true;
                } else {
                    Logger.i("ImeiUtil", "isImeiDisable() imei = " + imei);
                    saveImei(imei);
                    PreferenceStore.getInstance().putBoolean("I_S_4_1_5", true);
                }
            }
        }
        return blImeiIsDisable;
    }

    public static void saveImei(String imei) {
    	PreferenceStore.getInstance().putString("IMEI", "COMN:" + imei);
    }

}
