package app.accessibility;

import java.util.ArrayList;
import java.util.List;

import prefs.SharedPrefsSettings;

/**
 * The accessibility click configuration the cloud sends (GetAccessibilityClickAdapterTask), kept
 * in the shared settings: which packages the accessibility service watches and what it may click
 * there. Each getter returns a new list the caller may change.
 */
public class AccessibilityListStore {

    private static final String KEY_INSERT = "ACC_INSERT_LIST";
    private static final String KEY_AUTO_INSTALL = "ACC_AUTO_INSTALL_LIST";
    private static final String KEY_FILTER = "ACC_FILTER_LIST";
    private static final String KEY_CLOUD_INSTALLER = "ACC_CLOUD_INSTALLER_LIST";
    private static final String KEY_TEXT_CLICK = "ACC_TEXT_CLICK_LIST";
    private static final String KEY_TEXT_INCLUDE_CLICK = "ACC_TEXT_INCLUDE_CLICK_LIST";
    private static final String KEY_ID_CLICK = "ACC_ID_CLICK_LIST";
    private static final String KEY_ID_INCLUDE_CLICK = "ACC_ID_INCLUDE_CLICK_LIST";

    /**
     * Installer packages watched even before the cloud list arrives.
     */
    private static final String[] DEFAULT_INSTALLERS = {
            "com.android.packageinstaller",
            "com.google.android.packageinstaller"
    };

    /**
     * Button texts clicked in installer windows even before the cloud list arrives.
     */
    private static final String[] DEFAULT_CLICK_TEXTS = {
            "安装", "继续安装", "下一步", "完成", "确定", "Install", "Next", "Done", "OK"
    };

    /**
     * Button view ids of the platform installer, clicked even before the cloud list arrives.
     */
    private static final String[] DEFAULT_CLICK_IDS = {
            "com.android.packageinstaller:id/ok_button",
            "com.android.packageinstaller:id/done_button",
            "com.google.android.packageinstaller:id/ok_button",
            "com.google.android.packageinstaller:id/done_button",
            "android:id/button1"
    };

    public static void setInsertList(List<String> list) {
        save(KEY_INSERT, list);
    }

    public static void setAutoInstallList(List<String> list) {
        save(KEY_AUTO_INSTALL, list);
    }

    public static void setFilterList(List<String> list) {
        save(KEY_FILTER, list);
    }

    public static void setCloudInstallerList(List<String> list) {
        save(KEY_CLOUD_INSTALLER, list);
    }

    public static void setTextClickList(List<String> list) {
        save(KEY_TEXT_CLICK, list);
    }

    public static void setTextIncludeClickList(List<String> list) {
        save(KEY_TEXT_INCLUDE_CLICK, list);
    }

    public static void setIdClickList(List<String> list) {
        save(KEY_ID_CLICK, list);
    }

    public static void setIdIncludeClickList(List<String> list) {
        save(KEY_ID_INCLUDE_CLICK, list);
    }

    /**
     * Installer packages the auto-install controller handles: the built-in installers and the
     * cloud's auto-install list, without the packages of the cloud's filter list.
     */
    public static List<String> getMergedList() {
        ArrayList<String> merged = new ArrayList<String>();
        for (String pkg : DEFAULT_INSTALLERS) {
            addOnce(merged, pkg);
        }
        for (String pkg : load(KEY_AUTO_INSTALL)) {
            addOnce(merged, pkg);
        }
        merged.removeAll(load(KEY_FILTER));
        return merged;
    }

    /**
     * Further packages the service watches and hands to the permission guidance (the cloud's
     * insert list).
     */
    public static List<String> getDispatchList() {
        return load(KEY_INSERT);
    }

    /**
     * Installer packages of other makers the cloud names; their windows are clicked as well.
     */
    public static List<String> getCloudInstallerList() {
        return load(KEY_CLOUD_INSTALLER);
    }

    /**
     * Button texts to click when a node's text equals one of them.
     */
    public static List<String> getTextClickList() {
        List<String> list = load(KEY_TEXT_CLICK);
        for (String text : DEFAULT_CLICK_TEXTS) {
            addOnce(list, text);
        }
        return list;
    }

    /**
     * Button texts to click when a node's text contains one of them.
     */
    public static List<String> getTextIncludeClickList() {
        return load(KEY_TEXT_INCLUDE_CLICK);
    }

    /**
     * View ids ("package:id/name") to click when a node's id equals one of them.
     */
    public static List<String> getIdClickList() {
        List<String> list = load(KEY_ID_CLICK);
        for (String id : DEFAULT_CLICK_IDS) {
            addOnce(list, id);
        }
        return list;
    }

    /**
     * View ids to click when a node's id contains one of them.
     */
    public static List<String> getIdIncludeClickList() {
        return load(KEY_ID_INCLUDE_CLICK);
    }

    private static void save(String key, List<String> list) {
        ArrayList<String> values = new ArrayList<String>();
        if (list != null) {
            for (String value : list) {
                if (value != null && value.trim().length() > 0) {
                    values.add(value.trim());
                }
            }
        }
        SharedPrefsSettings.getInstance().putStringList(key, values);
    }

    private static List<String> load(String key) {
        ArrayList<String> values = new ArrayList<String>();
        for (String value : SharedPrefsSettings.getInstance().getStringList(key)) {
            if (value != null && value.length() > 0) {
                values.add(value);
            }
        }
        return values;
    }

    private static void addOnce(List<String> list, String value) {
        if (!list.contains(value)) {
            list.add(value);
        }
    }
}
