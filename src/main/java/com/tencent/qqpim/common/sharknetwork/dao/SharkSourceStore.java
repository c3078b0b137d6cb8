package com.tencent.qqpim.common.sharknetwork.dao;

import prefs.SharedPrefsSettings;

/**
 * Keeps the last source (and sub-source) that started the background process, in the shared
 * settings.
 */
public class SharkSourceStore {

    private static final String KEY_SOURCE = "SHARK_997_SOURCE_TYPE";

    private static final String KEY_SUB_SOURCE = "SHARK_997_SUB_SOURCE_TYPE";

    /**
     * Stores the source pair, replacing the one stored before.
     */
    public static void save(int source, int subSource) {
        SharedPrefsSettings.getInstance().putInt(KEY_SOURCE, source);
        SharedPrefsSettings.getInstance().putInt(KEY_SUB_SOURCE, subSource);
    }
}
