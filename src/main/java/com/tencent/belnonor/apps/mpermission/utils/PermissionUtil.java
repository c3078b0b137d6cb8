/*
 * Classifies permission names and looks up their display string resources, using tables built
 * lazily from the PermissionDef annotations on Permission's fields. Each lookup first checks
 * whether its table is null and, if so, calls the synchronized processAnnotation. That method
 * scans the fields, fills four new collections and passes them to publish, which stores them in
 * the static fields. Lookups then read those collections without locking. Separately, a
 * per-permission "denied and never ask" flag is written to and read from SharedPrefsSettings under
 * keys prefixed M_R_H_D.
 */
package com.tencent.belnonor.apps.mpermission.utils;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.Permission;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import prefs.SettingsStore;

import bratetec.AppContextHolder;
import prefs.SharedPrefsSettings;

/**
 * 权限工具类
 */

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    /**
     * The four tables are null until the first scan. After it they hold the latest scan's results
     * and are replaced as a set, never edited in place.
     */
    private static CopyOnWriteArrayList<String> sDangerousPermission;
    private static CopyOnWriteArrayList<String> sSettingPermission;
    private static ConcurrentHashMap<String, Integer> sPermissionTitleResIdMap;
    private static ConcurrentHashMap<String, Integer> sPermissionCategoryResIdMap;

    /**
     * 危险权限
     * 
     * @param permission 系统权限
     * @return true：是危险权限 false:非危险权限，
     */
    public static boolean isDangerousPermission(String permission) {
        // Null or empty input returns false without triggering a scan.
        if (StringUtil.isEmpty(permission)) {
            return false;
        }
        if (sDangerousPermission == null) {
            processAnnotation();
        }
        return sDangerousPermission.contains(permission);
    }

    /**
     * 存在危险权限
     * @param permissions 权限列表
     * @return 是否含有危险权限
     */
    public static boolean hasADangerousPermission(String... permissions) {
        Logger.i(TAG, "hasADangerousPermission");
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        if (sDangerousPermission == null) {
            processAnnotation();
        }
        // Stops at the first listed name. A null array, an empty array or an array with no listed
        // names returns false.
        for (String p : permissions) {
            if (sDangerousPermission.contains(p)) {
                Logger.e(TAG, "hasADangerousPermission :  true");
                return true;
            }
        }
        return false;
    }

    /**
     * 特殊权限
     * 
     * @param permission 权限
     * @return true:特殊权限,false:非特殊权限
     */
    public static boolean isSettingPermission(String permission) {
        if (StringUtil.isEmpty(permission)) {
            return false;
        }
        if (sSettingPermission == null) {
            processAnnotation();
        }
        return sSettingPermission.contains(permission);
    }

    /**
     * 根据权限获取权限title
     * @param permission 权限
     * @return 资源id
     */
    public static int getPermissionTitle(String permission) {
        // Empty input and names missing from the table both fall back to
        // R.string.str_default_permission, so callers always receive a string resource id.
        if (StringUtil.isEmpty(permission)) {
            return R.string.str_default_permission;
        }
        if (sPermissionTitleResIdMap == null) {
            processAnnotation();
        }
        if (sPermissionTitleResIdMap == null || sPermissionTitleResIdMap.get(permission) == null) {
            return R.string.str_default_permission;
        } else {
            return sPermissionTitleResIdMap.get(permission);
        }
    }

    /**
     * 根据权限获取用于description的title
     * @param permission 权限
     * @return 资源id
     */
    public static int getPermissionCategory(String permission) {
        Logger.i(TAG, "getPermissionCategory : " + permission);
        if (StringUtil.isEmpty(permission)) {
            // Unlike getPermissionTitle, empty input returns -1 here rather than a resource id.
            return -1;
        }
        if (sPermissionCategoryResIdMap == null) {
            processAnnotation();
        }
        // The category is used only when it exists and differs from
        // R.string.str_default_permission. Otherwise the result comes from getPermissionTitle,
        // which can itself fall back to that default string.
        if (sPermissionCategoryResIdMap == null || sPermissionCategoryResIdMap.get(permission) == null) {
            return getPermissionTitle(permission);
        } else {
            // The stored Integer is unboxed for this comparison, so values are compared, not
            // object identity.
            if (sPermissionCategoryResIdMap.get(permission) == R.string.str_default_permission) {
                return getPermissionTitle(permission);
            }
            return sPermissionCategoryResIdMap.get(permission);
        }

    }

    /**
     * 处理注解
     */
    static synchronized void processAnnotation() {
        // All four collections are built first and replaced once complete. If Permission declares no
        // fields they become empty rather than null, and later lookups do not rescan.
        CopyOnWriteArrayList<String> dangerousPermission = new CopyOnWriteArrayList<String>();
        CopyOnWriteArrayList<String> settingPermission = new CopyOnWriteArrayList<String>();
        ConcurrentHashMap<String, Integer> titleResIdMap = new ConcurrentHashMap<String, Integer>();
        ConcurrentHashMap<String, Integer> categoryResIdMap = new ConcurrentHashMap<String, Integer>();
        // getDeclaredFields includes fields of any visibility but not inherited ones;
        // setAccessible below lets private constants be read.
        Field[] allFields = Permission.class.getDeclaredFields();
        if (allFields == null || allFields.length <= 0) {
            Logger.e(TAG, "GalroDorAnnotationProcessor: not declared galrodor fields，this is an exception case !!!");
            publish(dangerousPermission, settingPermission, titleResIdMap, categoryResIdMap);
            return;
        }
        for (Field field : allFields) {
            if (field == null) {
                continue;
            }
            field.setAccessible(true);
            if (field.isAnnotationPresent(PermissionDef.class)) {
                PermissionDef mPermissionDef = field.getAnnotation(PermissionDef.class);
                try {
                    // A non-static field throws NullPointerException and a non-String value throws
                    // ClassCastException. Both are caught below, so that field is skipped and the
                    // scan continues.
                    String permission = (String)field.get(null); // 此处传null，因为成员变量被申明为Static  
                    // A type other than 1 or 2 puts the name in neither list, yet the name still
                    // gets title and category entries.
                    if (mPermissionDef.type() == 1) {
                        Logger.i(TAG, "handle DANGEROUS_PERMISSION : " + permission);
                        dangerousPermission.add(permission);
                    } else if (mPermissionDef.type() == 2) {
                        Logger.e(TAG, "handle SETTING_PERMISSION : " + permission);
                        settingPermission.add(permission);
                    }
                    // Entries are added before the getString log calls, so a resource id that
                    // fails to resolve is still recorded and only its log line is lost. A
                    // duplicated name appears twice in its list, and its map entries keep the last
                    // field's ids.
                    titleResIdMap.put(permission, mPermissionDef.titleResId());
                    categoryResIdMap.put(permission, mPermissionDef.categoryResId());
                    Logger.i(TAG,
                            permission + "  title :   " + AppContextHolder.context.getString(mPermissionDef.titleResId()));
                    Logger.i(TAG, permission + "  category :   "
                            + AppContextHolder.context.getString(mPermissionDef.categoryResId()));
                } catch (IllegalAccessException e) {
                    Logger.e(TAG, e.getMessage());
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                }
            }
        }
        publish(dangerousPermission, settingPermission, titleResIdMap, categoryResIdMap);
    }

    /**
     * Stores the scan's own collections as the shared tables. A reader still holding an earlier
     * table keeps seeing that table unchanged.
     */
    private static void publish(CopyOnWriteArrayList<String> dangerousPermission,
            CopyOnWriteArrayList<String> settingPermission, ConcurrentHashMap<String, Integer> titleResIdMap,
            ConcurrentHashMap<String, Integer> categoryResIdMap) {
        sSettingPermission = settingPermission;
        sPermissionTitleResIdMap = titleResIdMap;
        sPermissionCategoryResIdMap = categoryResIdMap;
        sDangerousPermission = dangerousPermission;
    }

    /**
     * 某权限已被拒绝，不再询问
     * 
     * @param permission 权限
     */
    public static void setPermissionHasDeniedAndNeverAsk(String permission) {
        // The key is M_R_H_D followed by the permission name, giving each permission its own flag.
        // A null name is concatenated as the text null.
        SharedPrefsSettings.getInstance().putBoolean("M_R_H_D" + permission, true);
    }

    public static boolean hasMPermissionHasDeniedAndNeverAsk(String permission) {
        // Reads the same key and returns false when the flag was never set.
        return SharedPrefsSettings.getInstance().getBoolean("M_R_H_D" + permission, false);
    }
}
