/*
 * Classifies the active connection as none (0), Wi-Fi (1), 2G (2) or 3G (3) and names it.
 * getNetworkType asks ConnectivityManager for the active network. A non-Wi-Fi network is graded
 * from TelephonyManager's network type through mapTelephonyType, and getNetworkTypeName turns the
 * resulting code into a label.
 */
package com.tencent.belnonor.sdk.h.usage;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;

public class NetworkTypeUtil {
  
    
    public static String getNetworkTypeName() {
        int netType = getNetworkType();
        switch (netType) {
            case 2:
                return "2g";
                
            case 3:
                return "3g";
                
            case 1:
                return "wifi";
        }
        
        // Code 0 becomes the string "null", not a null reference, and so does any failure.
        return "null";
    }
    
    public static int getNetworkType() {
        int netType = 0;
        
        try {
            ConnectivityManager m = (ConnectivityManager) ContextHolder.context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
            if (m == null) {
                return 0;
            }
            
            TelephonyManager tm = (TelephonyManager) ContextHolder.context
            .getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager returns 0 even when Wi-Fi is active, because this check
            // comes before the Wi-Fi test.
            if (tm == null) {
                return 0;
            }
            
            NetworkInfo ni = m.getActiveNetworkInfo();
            if (ni == null) {
                return 0;
            }
            
            int type = ni.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else {
                netType = mapTelephonyType(tm.getNetworkType());
            }
        } catch (Throwable t) {
            Logger.e("NetTypeUtil4QQPIM", "" + t.toString());
        }
        return netType;
    }
    
    
    private static int mapTelephonyType(int nType) {
        int outType;
     
        // TelephonyManager codes 1, 2 and 4 grade as 2G, and codes 3, 5, 6 and 8 as 3G. Every
        // other code falls to 0, so code 13 ends up named "null".
        switch (nType) {
            case 1:
            case 2:
            case 4:
                outType = 2;
                break;
                
            case 6:
            case 3:
            case 5:
            case 8:
                outType = 3;
                break;
                
            case 0:
            default:
                outType = 0;
        }
        
        return outType;
    }
    
    
}
