package app.tinker.merge;

import prefs.SharedPrefsSettings;

/**
 * Remembers which downloaded patch file was last handed to Tinker for merging, in the shared
 * settings.
 */
public class MergeConfig {

    private static final String KEY_MERGE_FILE = "TINKER_MERGE_FILE";

    /**
     * Stores the absolute path of the patch file whose merge starts now, replacing the one stored
     * before.
     */
    public static void setMergeFile(String path) {
        SharedPrefsSettings.getInstance().putString(KEY_MERGE_FILE, path == null ? "" : path);
    }
}
