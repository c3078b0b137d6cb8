/*
 * Places a launcher shortcut to a given activity by broadcasting the legacy install and uninstall
 * shortcut intents, and remembers in a preference flag that it has done so. createDoctorShortcut2
 * is the entry point: it resolves a label, checks platform support and the flag, then removes any
 * matching shortcut, installs a new one, sets the flag and records a statistic. Both broadcast
 * methods ask getDefaultLauncherPackage which home app is the default, to decide how the target
 * intent is shaped. A separate group of methods probes launcher content providers to see whether a
 * favorites table exists or holds a row with a given title, trying a discovered authority first
 * and then fixed ones.
 */
package com.tencent.qqpim.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.util.DoctorUtil;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;
import java.util.Locale;

/**
 * 创建桌面快捷方式工具类
 */
public class DesktopShortcutUtil {
    private static final String[] launcherPackages = { "com.huawei.android.launcher",
                                                      "com.tencent.qlauncher", "com.nd.android.pandahome2",
                                                      "com.qihoo360.launcher", "com.moxiu.launcher",
                                                      "com.gau.go.launcherex", "com.tencent.qqlauncher",
                                                      "com.dianxinos.dxhome", "com.lenovo.launcherhdmarket",
                                                      "com.lenovo.launcher"
                                                    };

    /**
     * 创建通讯录医生桌面快捷方式（尚未创建过时才创建）<br>
     * 
     * param:activity 从哪个页面发出的<br>
     * param:clz 点击桌面快捷方式所进入的页面<br>
     * param:icon 快捷方式图标资源<br>
     * 
     */
    public static void createDoctorShortcut2(final Activity activity, final Class<?> clz,
            final int icon) {
        // The label comes from resources; if the lookup throws NotFoundException, a hard-coded
        // label is picked by whether the platform language is Chinese.
        String shortcutName;
        try {
            shortcutName = activity.getString(R.string.doctor_shortcut_name);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            if (PlatformInfo.isChineseLanguage()) {
                shortcutName = "通讯录医生";
            } else {
                shortcutName = "Contacts Doctor";
            }
        }
        // Nothing happens on platforms without shortcut support. The stored flag, not a query of
        // the launcher, decides whether a shortcut already exists, so clearing that preference
        // lets this path run again.
        if(PlatformInfo.isShortcutSupported()){
            Logger.i("DesktopShortcutUtil", "createDoctorShortcut()");
            if (!hasDoctorShortcut()) {
                Logger.i("DesktopShortcutUtil", "not hasDoctorShortcut");
                // Removal is broadcast before installation with the same name, icon and target
                // class; createShortcut then sends the install broadcast and sets the flag. The
                // count and DoctorUtil.ensureShortcut run only on this path.
                sendUninstallShortcut(activity, clz, shortcutName, icon);
                createShortcut(activity, clz, shortcutName, icon);
                PerfStatsDelegate.recordCount(30534);
                DoctorUtil.ensureShortcut();
            } else {
                Logger.i("DesktopShortcutUtil", "hasDoctorShortcut");
            }
        }
    }

    /**
     * 创建桌面快捷方式
     */
    public static void createShortcut(Activity activity, Class<?> clz, String shortcutName,
            int icon) {
        // The flag is set after this call whatever its outcome: sendInstallShortcut returns
        // without sending on other locales and swallows its own errors, so this method never sees
        // a failure.
        sendInstallShortcut(activity, clz, shortcutName, icon);
        setHasDoctorShortcut(true);
    }

    /**
     * 发送创建桌面快捷方式的广播
     */
    public static void sendInstallShortcut(Activity activity, Class<?> clz, String shortcutName,
            int icon) {
        // Every Throwable raised while building or sending is logged and swallowed, so the caller
        // gets no signal of failure.
        try {
            // 只支持简体中文
            Locale currLocale = PlatformInfo.getLocale();
            // Only an exact match with zh_CN passes; for example zh_TW or en_US return here before
            // any intent is built.
            if (Locale.SIMPLIFIED_CHINESE.equals(currLocale) == false) {
                return;
            }
            // Read first so the launch mode can be checked below: when this activity was started
            // with ACTION_CREATE_SHORTCUT, no broadcast is sent.
            final String action = activity.getIntent().getAction();
            Intent shortcutIntent = new Intent();
            Intent openAppIntent = new Intent();
            // The target intent opens clz in a new task kept out of recents and carries
            // key_come_from_shortcut, which the opened page can read to see how it was started.
            openAppIntent.setClass(activity.getApplicationContext(), clz);
            openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            openAppIntent.putExtra("key_come_from_shortcut", true);
            openAppIntent.putExtra("duplicate", false); // 不允许重复创建
            String launcherName = getDefaultLauncherPackage(activity);
            Logger.i("DesktopShortcutUtil", "launcherName=" + launcherName);
            // For every launcher except the one package compared here, the target gets MAIN with
            // the DEFAULT category; for that package it stays a plain explicit intent. An empty
            // name from getDefaultLauncherPackage counts as another launcher.
            if ("com.nd.android.pandahome2".equals(launcherName) == false) {
                openAppIntent.setAction(Intent.ACTION_MAIN);
                openAppIntent.addCategory(Intent.CATEGORY_DEFAULT);
            }

            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(activity, icon));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, openAppIntent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
            shortcutIntent.putExtra("duplicate", false); // 不允许重复创建
            // Only when not started through ACTION_CREATE_SHORTCUT is the install action set and
            // the intent broadcast; in that launch mode the built intent is only logged.
            if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
                Logger.i("DesktopShortcutUtil", "createDoctorShortcut() action " + action);
            } else {
                // 发送广播创建桌面快捷方式
                Logger.i("DesktopShortcutUtil", "sendBroadcast " + shortcutIntent);
                shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                activity.sendBroadcast(shortcutIntent);
            }


        } catch (final Throwable e) {
            Logger.e("DesktopShortcutUtil", e.toString());
            e.printStackTrace();
        }
    }

    public static void sendUninstallShortcut(Activity activity, Class<?> clz, String shortcutName,
            int icon) {
        // Mirrors sendInstallShortcut, with the same zh_CN gate, target intent and launcher check,
        // so the removal request names the same shortcut an install would create. Unlike the
        // install path, it broadcasts however the activity was launched, and puts no duplicate
        // extra on the outer intent.
        try {
            // 只支持简体中文
            Locale currLocale = PlatformInfo.getLocale();
            if (Locale.SIMPLIFIED_CHINESE.equals(currLocale) == false) {
                return;
            }
            Intent openAppIntent = new Intent();
            openAppIntent.setClass(activity, clz);
            openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            openAppIntent.putExtra("key_come_from_shortcut", true);
            openAppIntent.putExtra("duplicate", false); // 不允许重复创建

            String launcherName = getDefaultLauncherPackage(activity);
            if ("com.nd.android.pandahome2".equals(launcherName) == false) {
                // 除熊猫桌面外设置MAIN action
                openAppIntent.setAction(Intent.ACTION_MAIN);
                openAppIntent.addCategory(Intent.CATEGORY_DEFAULT);
            }

            Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(activity, icon));
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, openAppIntent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);

            // 发送广播删除桌面快捷方式
            Logger.i("DesktopShortcutUtil", "sendBroadcast " + shortcutIntent);
            shortcutIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
            activity.sendBroadcast(shortcutIntent);

        } catch (final Throwable e) {
            Logger.e("DesktopShortcutUtil", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Preference key for the shortcut-created flag; hasDoctorShortcut reads it with false as the
     * default and setHasDoctorShortcut writes it.
     */
    final static String HAS_DOCTOR_SHORTCUT = "H_D_S";
    
    public static boolean hasDoctorShortcut() {
        return PreferenceStore.getInstance().getBoolean(HAS_DOCTOR_SHORTCUT, false);
    }

    public static void setHasDoctorShortcut(boolean has) {
        PreferenceStore.getInstance().putBoolean(HAS_DOCTOR_SHORTCUT, has);
    }
    
    /**
     * 查找读或写权限为指定权限的ContentProvider的authority
     */
    private static String findProviderAuthority(final Context context, final String readPermission) {
        try {
            // A null or empty permission returns null at once, so no package scan is done.
            if (TextUtils.isEmpty(readPermission) == true) {
                return null;
            }
            final PackageManager packageManager = context.getPackageManager();
            // Walks every installed package with provider info and returns the authority of the
            // first provider whose read permission, or else write permission, equals the argument;
            // order follows the package manager's list, and packages without providers are
            // skipped.
            final List<PackageInfo> packageInfos = packageManager
                    .getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packageInfos != null) {
                for (final PackageInfo packageInfo : packageInfos) {
                    final ProviderInfo[] providers = packageInfo.providers;
                    if (providers != null) {
                        for (final ProviderInfo provider : providers) {
                            if (readPermission.equals(provider.readPermission)) {
                                return provider.authority;
                            }
                            if (readPermission.equals(provider.writePermission)) {
                                return provider.authority;
                            }
                        }
                    }
                }
            }

        } catch (final Throwable e) {
            // Any error during the scan gives null, the same result as no match.
            Logger.e("DesktopShortcutUtil", e.toString());
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Expensive Get!
     */
    public static boolean hasLauncherFavorites(final Context context) {
        try {
            // Looks for an authority guarded by the launcher read permission, then by the
            // launcher3 variant; the first non-null result wins.
            String authority = findProviderAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
            if (authority == null) {
                authority = findProviderAuthority(context, "com.android.launcher3.permission.READ_SETTINGS");
            }
            // Because && binds tighter than ||, the discovered authority is tried only when one
            // was found, then the three fixed authorities in order; the first available URI
            // returns true. Each probe is a full content query, which together with the package
            // scan makes this costly.
            if (authority != null
                    && isFavoritesUriAvailable(context, Uri.parse("content://" + authority + "/favorites?notify=true"))
                    || isFavoritesUriAvailable(context, Uri.parse("content://com.android.launcher.settings/favorites?notify=true"))
                    || isFavoritesUriAvailable(context, Uri.parse("content://com.android.launcher2.settings/favorites?notify=true"))
                    || isFavoritesUriAvailable(context, Uri.parse("content://com.android.launcher3.settings/favorites?notify=true"))) {
                return true;
            }
        } catch (final Throwable e) {
            Logger.e("DesktopShortcutUtil", e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Expensive Get!
     */
    public static boolean hasLauncherShortcutTitle(final Context context, final String title) {
        try {
            // Same authority lookup and fallback order as hasLauncherFavorites, but each URI is
            // checked for a row whose title equals the given text; true on the first hit, false if
            // none match or anything throws.
            String authority = findProviderAuthority(context, "com.android.launcher.permission.READ_SETTINGS");
            if (authority == null) {
                authority = findProviderAuthority(context, "com.android.launcher3.permission.READ_SETTINGS");
            }
            if (authority != null
                    && hasFavoriteTitle(context, Uri.parse("content://" + authority + "/favorites?notify=true"), title)
                    || hasFavoriteTitle(context, Uri.parse("content://com.android.launcher.settings/favorites?notify=true"), title)
                    || hasFavoriteTitle(context, Uri.parse("content://com.android.launcher2.settings/favorites?notify=true"), title)
                    || hasFavoriteTitle(context, Uri.parse("content://com.android.launcher3.settings/favorites?notify=true"), title)) {
                return true;
            }
        } catch (final Throwable e) {
            Logger.e("DesktopShortcutUtil", e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 当前uri下是否有favorites表
     */
    public static boolean isFavoritesUriAvailable(final Context context, final Uri uri) {
        Cursor c = null;
        boolean retValue = false;
        try {
            // Availability means only that the query returned a cursor; the rows are never read
            // and the cursor is closed at once.
            c = context
                    .getContentResolver().query(uri, null, null, null, null);
            retValue = c != null;
        } catch (final SecurityException e) {
            Logger.e("DesktopShortcutUtil", "isCursorNotNull() java.lang.SecurityException e");
            e.printStackTrace();
            retValue = false;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return retValue;
    }

    /**
     * 通过title查询favorites表中是否有该行
     */
    public static boolean hasFavoriteTitle(final Context context, final Uri uri, final String title) {
        Cursor c = null;
        boolean retValue = false;
        try {
            // Queries only the title column with a parameterised selection, so the title is passed
            // as an argument rather than built into the SQL; moveToNext is true when at least one
            // row matched.
            c = context
                    .getContentResolver().query(uri, new String[]{"title"}, "title=?", new String[]{title}, null);
            retValue = c != null ? c.moveToNext(): false;
        } catch (final Throwable e) {
            Logger.e("DesktopShortcutUtil", e.toString());
            e.printStackTrace();
            retValue = false;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return retValue;
    }


    public static String getDefaultLauncherPackage(Context context) {
        // Asks which activity handles the home intent, with no flags, so the result is the package
        // of the home app the system would start.
        final Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");

        ResolveInfo resolveInfo = null;
        try {
            // Any error from the package manager leaves resolveInfo null, which the check below
            // turns into an empty string.
            resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String packageName = "";
        // Returns the empty string when nothing resolves or when the match is the system package
        // android, which is what comes back while no default home app is chosen; the result is
        // never null.
        if (resolveInfo == null
                || resolveInfo.activityInfo == null
                || resolveInfo.activityInfo.packageName.equals("android")) {
            packageName = "";
        } else {
            Logger.i("DesktopShortcutUtil", "resolveInfo.activityInfo.packageName = " + resolveInfo.activityInfo.packageName);
            packageName = resolveInfo.activityInfo.packageName;
        }
        return packageName;
    }
}
