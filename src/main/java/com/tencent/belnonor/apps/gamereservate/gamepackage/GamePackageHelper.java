package com.tencent.belnonor.apps.gamereservate.gamepackage;

import java.util.ArrayList;
import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * Per account, the game packages whose sensitive information is allowed and those whose use is
 * reported, kept as lists in the app's settings.
 */
public class GamePackageHelper {

    private static final String KEY_SENSITIVE = "GAME_PACKAGE_SENSITIVE_";
    private static final String KEY_REPORT = "GAME_PACKAGE_REPORT_";

    public static List<String> getSensitivePackages(String account) {
        return read(KEY_SENSITIVE + account);
    }

    public static void enableSensitive(String account, String packageName) {
        add(KEY_SENSITIVE + account, packageName);
    }

    public static void disableSensitive(String account, String packageName) {
        remove(KEY_SENSITIVE + account, packageName);
    }

    public static void enableReport(String account, String packageName) {
        add(KEY_REPORT + account, packageName);
    }

    public static void disableReport(String account, String packageName) {
        remove(KEY_REPORT + account, packageName);
    }

    private static ArrayList<String> read(String key) {
        ArrayList<String> list = SharedPrefsSettings.getInstance().getStringList(key);
        return list == null ? new ArrayList<String>() : list;
    }

    private static void add(String key, String packageName) {
        ArrayList<String> list = read(key);
        if (!list.contains(packageName)) {
            list.add(packageName);
            SharedPrefsSettings.getInstance().putStringList(key, list);
        }
    }

    private static void remove(String key, String packageName) {
        ArrayList<String> list = read(key);
        if (list.remove(packageName)) {
            SharedPrefsSettings.getInstance().putStringList(key, list);
        }
    }
}
