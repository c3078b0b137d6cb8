/*
 * Keeps splash settings in a private SharedPreferences file: the last successful preload time, and
 * longitude and latitude strings. Each method first checks that the file opened; if it did not,
 * setters do nothing and getters return the same defaults as for a missing key.
 */
package com.tencent.ep.splashAD.inner;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ep.splashAD.adpublic.SplashAdProxy;

public class SplashPreferences {

    private static SplashPreferences instance;
    private SharedPreferences preferences;

    /**
     * Any exception while opening, such as a null context, leaves preferences null, and every
     * method checks for that.
     */
    private SplashPreferences() {
        try {
            preferences = SplashAdProxy.getAppContext().getSharedPreferences("Splash_Preference", Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static SplashPreferences getInstance() {
        if (instance == null) {
            instance = new SplashPreferences();
        }
        return instance;
    }

    public void setPreloadTime(long preLoadTime) {
        if(preferences==null)
            return;
        // commit writes to disk synchronously on the calling thread before it returns.
        preferences.edit().putLong("GDT_PRE_LOAD_TIME", preLoadTime).commit();
    }

    public void setLongitude(String longitude) {
        if(preferences==null)
            return;
        preferences.edit().putString("GDT_LONGITUDE", longitude).commit();
    }

    public String getLongitude(){
        if(preferences==null)
            return "116.268356";
        return preferences.getString("GDT_LONGITUDE","116.268356");
    }

    public void setLatitude(String latitude) {
        if(preferences==null)
            return;
        preferences.edit().putString("GDT_LATITUDE", latitude).commit();
    }

    public String getLatitude(){
        if(preferences==null)
            return "40.039741";
        return preferences.getString("GDT_LATITUDE","40.039741");
    }

    /**
     * Returns 0 when no preload time was ever stored or the file could not be opened.
     */
    public long getPreloadTime() {
        if(preferences==null)
            return 0;
        return preferences.getLong("GDT_PRE_LOAD_TIME", 0);
    }
}
