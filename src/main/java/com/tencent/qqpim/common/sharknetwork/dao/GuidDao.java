package com.tencent.qqpim.common.sharknetwork.dao;

import android.text.TextUtils;

import prefs.SharedPrefsSettings;

/**
 * The guid the Shark network engine got for this device, kept in the shared settings.
 */
public class GuidDao {

    private static final String KEY_GUID = "SHARK_NETWORK_GUID";

    private static volatile GuidDao instance;

    private GuidDao() {
    }

    public static GuidDao getInstance() {
        if (instance == null) {
            synchronized (GuidDao.class) {
                if (instance == null) {
                    instance = new GuidDao();
                }
            }
        }
        return instance;
    }

    /**
     * Stores guid; an empty or null guid is ignored, so it never replaces a stored one.
     */
    public void saveGuid(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        SharedPrefsSettings.getInstance().putString(KEY_GUID, guid);
    }

    /** The stored guid, "" when none was stored. */
    public String getGuid() {
        return SharedPrefsSettings.getInstance().getString(KEY_GUID, "");
    }
}
