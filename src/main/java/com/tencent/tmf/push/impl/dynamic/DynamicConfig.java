/*
 * Persists the name and version of the last downloaded dex in a preferences store named
 * TMFPushConfig, through a lazily built process-wide singleton. The store is opened only if the
 * shared application context was set when the instance was built. Otherwise every getter returns
 * an empty string and every setter does nothing, for the whole life of the instance.
 */
package com.tencent.tmf.push.impl.dynamic;

import com.tencent.ep.pushmanu.impl.GlobalConstants;
import com.tencent.tmf.push.impl.PrefsHelper;

public class DynamicConfig {
    private PrefsHelper preferences;
    private volatile static DynamicConfig instance = null;

    private DynamicConfig() {
        if (GlobalConstants.sAppContext != null) {
            preferences = new PrefsHelper(GlobalConstants.sAppContext,
                    "TMFPushConfig");
        }
    }

    public static DynamicConfig getInstance() {
        if (instance == null) {
            synchronized (DynamicConfig.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null) {
                    instance = new DynamicConfig();
                }
            }
        }
        return instance;
    }

    private final String lastDexNameKey          = "last_dex_name";
    private final String lastDexVersionKey      = "last_dex_version";

    public String getLastDexName() {
        if (preferences != null) {
            return preferences.getString(lastDexNameKey, "");
        }
        return "";
    }

    public void setLastDexName(String lastDexName) {
        if (preferences != null) {
            preferences.putString(lastDexNameKey, lastDexName);
        }
    }

    public String getLastDexVersion() {
        if (preferences != null) {
            return preferences.getString(lastDexVersionKey, "");
        }
        return "";
    }

    public void setLastDexVersion(String apiVersion) {
        if (preferences != null) {
            preferences.putString(lastDexVersionKey, apiVersion);
        }
    }

}
