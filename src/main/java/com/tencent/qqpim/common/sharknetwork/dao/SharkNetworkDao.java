package com.tencent.qqpim.common.sharknetwork.dao;

import prefs.SharedPrefsSettings;

/**
 * The vid (virtual id) the Shark network engine got for this device, kept in the shared settings
 * next to its guid (GuidDao).
 */
public class SharkNetworkDao {

    private static final String KEY_VID = "SHARK_NETWORK_VID";

    private static volatile SharkNetworkDao instance;

    private SharkNetworkDao() {
    }

    public static SharkNetworkDao getInstance() {
        if (instance == null) {
            synchronized (SharkNetworkDao.class) {
                if (instance == null) {
                    instance = new SharkNetworkDao();
                }
            }
        }
        return instance;
    }

    /** The stored vid, "" when none was stored. */
    public String getVid() {
        return SharedPrefsSettings.getInstance().getString(KEY_VID, "");
    }
}
