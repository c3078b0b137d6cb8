package com.tencent.belnonor.ui.autocheck.page;

import android.Manifest;

import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.autocheck.DetContent;
import com.tencent.belnonor.ui.autocheck.DetRate;

import prefs.SharedPrefsSettings;

/**
 * The settings of automatic detection: whether it is on, how often it runs (a DetRate index) and
 * what it looks at (DetContent flags). A chosen item whose permission is missing is off: detection
 * cannot read it until the permission page fixes it.
 */
public class AutoCheckManager {

    private static final String KEY_ON = "AUTO_DET_ON";
    private static final String KEY_RATE = "AUTO_DET_RATE";
    private static final String KEY_CONTENT = "AUTO_DET_CONTENT";

    private static final AutoCheckManager INSTANCE = new AutoCheckManager();

    public static AutoCheckManager getInstance() {
        return INSTANCE;
    }

    public boolean isAutoDetOn() {
        return SharedPrefsSettings.getInstance().getBoolean(KEY_ON, false);
    }

    public void setAutoDetOn(boolean on) {
        SharedPrefsSettings.getInstance().putBoolean(KEY_ON, on);
    }

    /** A DetRate index. */
    public int getRateValue() {
        return SharedPrefsSettings.getInstance().getInt(KEY_RATE, DetRate._7_days);
    }

    public void setRateValue(int rate) {
        SharedPrefsSettings.getInstance().putInt(KEY_RATE, rate);
    }

    /** DetContent flags. */
    public int getContentFlags() {
        return SharedPrefsSettings.getInstance().getInt(KEY_CONTENT, DetContent.defaultValue);
    }

    public void setContentFlags(int flags) {
        SharedPrefsSettings.getInstance().putInt(KEY_CONTENT, flags);
    }

    /** Whether detection of this DetContent item is off: it is chosen but cannot be read. */
    public boolean isItemOff(int item) {
        return (getContentFlags() & item) == item && !isItemPermissionGranted(item);
    }

    /** Whether every chosen item can be read. */
    public boolean isPermissionGranted() {
        int flags = getContentFlags();
        for (int item : new int[]{DetContent.contact, DetContent.sms, DetContent.file}) {
            if ((flags & item) == item && !isItemPermissionGranted(item)) {
                return false;
            }
        }
        return true;
    }

    /** Whether the permission that reading this DetContent item needs is granted. */
    public static boolean isItemPermissionGranted(int item) {
        return PermissionChecker.checkPermission(itemPermissions(item));
    }

    /** The permissions reading this DetContent item needs. */
    public static String[] itemPermissions(int item) {
        switch (item) {
            case DetContent.contact:
                return new String[]{Manifest.permission.READ_CONTACTS};
            case DetContent.sms:
                return new String[]{Manifest.permission.READ_SMS};
            default:
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }
}
