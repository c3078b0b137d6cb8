package app.media;

import java.util.ArrayList;
import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * The extra apps the user locked with the password lock (beyond the default apps), kept as a
 * string list in the settings.
 */
public class ApkLockStore {
    private static final String KEY_LOCKED_APKS = "S_L_A_L";

    /**
     * The stored package names, or null when none are stored.
     */
    public static String[] loadList() {
        ArrayList<String> list = SharedPrefsSettings.getInstance().getStringList(KEY_LOCKED_APKS);
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.toArray(new String[0]);
    }

    /**
     * Replaces the stored list with packages.
     */
    public static void saveList(List<String> packages) {
        ArrayList<String> list = new ArrayList<String>();
        if (packages != null) {
            list.addAll(packages);
        }
        SharedPrefsSettings.getInstance().putStringList(KEY_LOCKED_APKS, list);
    }

    /**
     * Removes one package from the stored list; the rest keep their order.
     */
    public static void removeEntry(String packageName) {
        ArrayList<String> list = SharedPrefsSettings.getInstance().getStringList(KEY_LOCKED_APKS);
        if (list == null || !list.remove(packageName)) {
            return;
        }
        SharedPrefsSettings.getInstance().putStringList(KEY_LOCKED_APKS, list);
    }
}
