/*
 * Creates and removes home-screen shortcuts, checks whether one with a given title exists, and
 * opens a permission screen. The static entry points pass each call to whichever LauncherDao2
 * DaoManager supplies. On API 26 and above a shortcut is pinned through ShortcutManager with the
 * target class's simple name as its id; below that an install or uninstall broadcast carries the
 * launch intent, label and icon. Existence checks find launcher content providers by their read
 * permission or by the packages that answer the HOME intent, then query each favorites table for a
 * row whose title matches.
 */
package com.tencent.belnonor.sdk.adaptive.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.AppContext;
import contact.vcard.StringUtil;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;
import com.tencent.wscl.wslib.platform.PcSwitch;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 针对桌面的一些操作
 */
public class LauncherDao implements LauncherDao2 {
    private static final String TAG = "LauncherDao";
    /**
     * Status codes exposed for callers; the methods of this class return booleans or
     * ShortcutExistState rather than these values.
     */
    public static final int SUPPORT = 1;
    public static final int NO_SUPPORT = 2;
    public static final int NO_PERMISSION = 3;
    public static final int ALREADY_EXITS = 4;
    /**
     * Legacy launcher broadcast action, used only below API 26, where shortcuts are added by
     * broadcast instead of ShortcutManager.
     */
    public static final String INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * Boolean extra set to true on every launch intent built here, so the opened screen can tell
     * it was started from a shortcut.
     */
    public static final String KEY_COME_FROM_SHORTCUT = "key_come_from_shortcut";
    private static final String REMOVE = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    /**
     * Sent as app_shortcut_custom_id only by the resource-icon overload on the broadcast path.
     */
    public static final String CUSTOM_ID = "1992";
    protected static final String DOCTOR_ACTION = "com.tencent.belnonor.action.FROM_DOCTOR_SHORTCUT";

    private static final String SHORTCUT_READ_PERMISSION = "com.android.launcher.permission.READ_SETTINGS";
    /**
     * Read-permission names matched against each installed provider's readPermission by
     * getShortcutUri; a match yields the favorites authority.
     */
    private static final String[] PERMISSIONS = {
            "com.htc.launcher.permission.READ_SETTINGS",      //HTC
            "com.huawei.android.launcher.permission.READ_SETTINGS"      //HUAWEI
    };

    /**
     * 创建快捷图标
     */
    public static boolean createShortcut(Context context, Class shortClass, String shortIntent,
                                         String strName, Bitmap icon) {
        // The result comes from the DaoManager-supplied implementation, not necessarily this
        // class's overload.
        return getDao().createShortcutByDao(context, shortClass, shortIntent, strName, icon);
    }

    /**
     * 删除桌面图标
     */
    public static boolean delShortcut(Context context, Class shortClass, String shortIntent, String strName) {
        return getDao().delShortcutByDao(context, shortClass, shortIntent, strName);
    }


    public LauncherDao(Context context) {
    }

    /**
     * Resource-icon variant. On API 26+ it returns false both when a pinned shortcut with the same
     * id exists and after a pin request is made, so true means only that the legacy broadcast was
     * sent. Any Throwable also gives false.
     */
    public boolean createShortcutByDao(Context context, Class shortClass, String appName, int appIconId) {
        try {
            if (Build.VERSION.SDK_INT >= 26) { //8.0
                ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService("shortcut");
                List<ShortcutInfo> infos = shortcutManager.getPinnedShortcuts();
                boolean isAdd = false;
                // The id comparison ignores case, so a pinned shortcut with id "mainactivity"
                // blocks a new one for MainActivity, and the loop stops at the first match.
                for (ShortcutInfo info : infos) {
                    if (info.getId().equalsIgnoreCase(shortClass.getSimpleName())) {
                        isAdd = true;
                    }
                    if (isAdd) {
                        return false;
                    }
                }
                Intent intent = new Intent(getShortcutIntent(shortClass));
                intent.putExtra("duplicate", false);
                ShortcutInfo info = new ShortcutInfo.Builder(context, shortClass.getSimpleName())
                        .setIcon(Icon.createWithResource(context, appIconId))
                        .setShortLabel(appName)
                        .setIntent(intent)
                        .build();
                // The null callback means no result is reported when the user accepts or declines
                // the pin dialog.
                shortcutManager.requestPinShortcut(info, null);
                return false;
            }

            Intent add = new Intent();
            Intent shortconIntent = getShortcutIntent(shortClass);
            add.putExtra("android.intent.extra.shortcut.INTENT", shortconIntent);
            add.putExtra("android.intent.extra.shortcut.NAME", appName);
            add.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                    Intent.ShortcutIconResource.fromContext(AppContext.context, appIconId));
            add.putExtra("duplicate", false); // 不能重复添加
            add.putExtra("app_shortcut_custom_id", CUSTOM_ID);// 用于区分不同的快捷方式
            add.setAction(INSTALL);
            context.sendOrderedBroadcast(add, null);

            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;

    }

    /**
     * Bitmap-icon variant, returning true once a pin request or broadcast is issued and false if
     * the shortcut is already pinned or anything throws. On API 26+ shortClass is always
     * dereferenced for the id, so a null class throws there and yields false; the action-string
     * fallback applies only on the broadcast path.
     */
    @Override
    public boolean createShortcutByDao(Context context, Class shortClass, String shortIntent,
                                       String strName, Bitmap icon) {
        try {
            if (Build.VERSION.SDK_INT >= 26) { //8.0以上支持
                ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService("shortcut");
                List<ShortcutInfo> infos = shortcutManager.getPinnedShortcuts();
                boolean isAdd = false;
                for (ShortcutInfo info : infos) {
                    if (info.getId().equalsIgnoreCase(shortClass.getSimpleName())) {
                        isAdd = true;
                    }
                    if (isAdd) {
                        return false;
                    }
                }
                Intent intent = new Intent(getShortcutIntent(shortClass));
                intent.putExtra("duplicate", false);
                ShortcutInfo info = new ShortcutInfo.Builder(context, shortClass.getSimpleName())
                        .setIcon(Icon.createWithBitmap(icon)) //icon是bitmap
                        .setShortLabel(strName)
                        .setIntent(intent)
                        .build();
                shortcutManager.requestPinShortcut(info, null);
            } else {
                Intent add = new Intent();
                Intent shortconIntent;

                // With no target class, the shortcut opens through an implicit intent built from
                // the shortIntent action string.
                if (shortClass != null) {
                    shortconIntent = getShortcutIntent(shortClass);
                } else {
                    shortconIntent = getShortcutIntentByAction(StringUtil.nullToEmpty(shortIntent));
                }

                add.putExtra("android.intent.extra.shortcut.INTENT", shortconIntent);
                add.putExtra("android.intent.extra.shortcut.NAME", strName);
                add.putExtra("android.intent.extra.shortcut.ICON", icon);
                add.putExtra("duplicate", false); // 不能重复添加
                add.setAction(INSTALL);
                context.sendOrderedBroadcast(add, null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Removal always uses the legacy uninstall broadcast, even on API 26+, and reports true once
     * the broadcast is sent, whether or not the launcher removes anything. The launch intent and
     * name must equal those used at creation for a launcher to match the entry.
     */
    @Override
    public boolean delShortcutByDao(Context context, Class shortClass, String shortIntent, String strName) {
        try {
            Intent remove = new Intent();
            Intent shortconIntent;

            if (shortClass != null) {
                shortconIntent = getShortcutIntent(shortClass);
            } else {
                shortconIntent = getShortcutIntentByAction(StringUtil.nullToEmpty(shortIntent));
            }

            remove.putExtra("android.intent.extra.shortcut.INTENT", shortconIntent);
            remove.putExtra("android.intent.extra.shortcut.NAME", strName);
            remove.putExtra("duplicate", false);
            remove.setAction(REMOVE);
            context.sendOrderedBroadcast(remove, null);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Asks a class loaded by name through reflection, calling its no-argument constructor and its
     * canCreateShortcut method. A missing class, a missing method or a constructor failure is
     * caught and gives false.
     */
    @Override
    public boolean canCreateShortcut() {
        boolean canCreate = false;
        try {
            Class config = Class.forName("com.tencent.belnonor.bll.adaptivereflect.LauncherConfig");
            Object object = config.newInstance();
            Method method = config.getMethod("canCreateShortcut");
            canCreate = (boolean) method.invoke(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return canCreate;
    }

    /**
     * 获取桌面uri
     */
    @Override
    public List getShortcutUri(Context context) {
        // The list may be empty and is not deduplicated, so the same favorites URI can appear
        // twice when both lookups resolve the same authority.
        List<String> uriList = new ArrayList<String>();
        // URIs from the HOME-intent launchers come first, and only those whose favorites table
        // returned at least one row.
        List<String> uriList0 = getShouGuanAuthorityUri(context);
        if (uriList0 != null && uriList0.size() > 0) {
            uriList.addAll(uriList0);
        }
        String uri = getAuthorityFromPermission(context, PERMISSIONS);
        final String TAG1 = "LauncherDao";
        Log.i(TAG1, "getAuthorityFromPermission " + uri);
        if (!StringUtil.isBlank(uri)) {
            uri = "content://" + uri + "/favorites?notify=true";
        }
        if (!StringUtil.isBlank(uri)) {
            uriList.add(uri);
        }
        return uriList;
    }

    /**
     * UNKNOW means no lookup happened, either because the switch is off or because no favorites
     * URI was found. EXIST is returned at the first URI with a row whose title equals the
     * argument, and UNEXIST only after every URI was queried without a hit. A query that throws is
     * skipped, so an unreadable provider counts as not containing the title.
     */
    public static ShortcutExistState isShortcutExit(Context context, String title) {
        if(!PcSwitch.isAwPcEnabled()){
            return ShortcutExistState.UNKNOW;
        }
        List<String> array = (List<String>) getDao().getShortcutUri(context);
        ContentResolver resolver = context.getContentResolver();
        if (array != null && array.size() > 0) {
            for (String uriInfo : array) {
                Cursor cursor = null;
                try {
                    Uri uri = Uri.parse(uriInfo);
                    cursor = resolver.query(uri, null, "title=?", new String[]{title}, null);
                    if (cursor != null && cursor.moveToNext()) {
                        return ShortcutExistState.EXIST;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();

                    }
                }
            }
        } else {
            return ShortcutExistState.UNKNOW;
        }
        return ShortcutExistState.UNEXIST;
    }

    public static boolean isHasCreateShortcutPermission(Context context) {
        return getDao().isCreateShortcutPermission(context);
    }

    @Override
    public boolean isCreateShortcutPermission(Context context) {
        return true;
    }

    public static boolean isSupportCreateShortcut() {
        return getDao().canCreateShortcut();
    }

    public static LauncherDao2 getDao() {
        return DaoManager.getInstance().getLauncherDao();
    }

    private Intent getShortcutIntentByAction(final String shortIntent) {
        Intent shortcutIntent = new Intent(shortIntent, Uri
                .parse("shortcut://"));
        shortcutIntent.putExtra(KEY_COME_FROM_SHORTCUT, true);
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);

        return shortcutIntent;
    }

    // 点击快捷方式打开页面
    private static Intent getShortcutIntent(Class shortClass) {
        // The activity is resolved against AppContext.context, so the class must live in the
        // application's own package.
        Intent shortcutIntent = new Intent();
        shortcutIntent.setClass(AppContext.context, shortClass);
        shortcutIntent.putExtra(KEY_COME_FROM_SHORTCUT, true);

        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // CLEAR_TOP with NEW_TASK brings an existing instance of the target to the front instead
        // of stacking a new copy; NEW_TASK is also needed because a launcher starts the intent
        // from outside any of the app's activities.
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        return shortcutIntent;
    }

    /**
     * Returns the authority of the first provider, in the order the package manager lists
     * packages, whose read or write permission equals the given string. An empty permission, a
     * null package list or any Throwable gives null.
     */
    private static String getAuthorityFromPermission(Context context, String permission) {
        try {
            if (TextUtils.isEmpty(permission))
                return null;

            List<PackageInfo> packInfos = context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_PROVIDERS);

            if (packInfos == null)
                return null;
            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission))
                            return provider.authority;
                        if (permission.equals(provider.writePermission))
                            return provider.authority;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the single-permission overload, a provider whose only write permission matches is not
     * picked.
     */
    private static String getAuthorityFromPermission(Context context, String[] permissions) {
        // Only readPermission is compared. The first matching provider in package order wins, and
        // the order of the array does not rank entries. Nothing is scanned until the privacy
        // consent is given.
        try {
            //先判断是否同意
            if (!PrivacyDialogActivity.hasAllowed()) {
                Log.i(TAG, "还没同意，不跑 ");
                return null;
            }

            List<PackageInfo> packInfos = context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS);
            if (packInfos == null)
                return null;

            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (provider == null)
                            continue;
                        for (String permission : permissions) {
                            if (permission.equals(provider.readPermission)){
                                return provider.authority;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks the providers of one package in order and, for each, tries three read-permission
     * rules: exactly packageName + ".permission.READ_SETTINGS", any permission containing
     * ".READ_SETTINGS", or the fixed launcher-data permission. A candidate is returned only if its
     * favorites table can be queried. For package "com.example.home" the first rule looks for
     * "com.example.home.permission.READ_SETTINGS". An unknown package throws
     * NameNotFoundException, which is caught and gives null.
     */
    private static String getAuthorityFromPermissionByPackage(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_PROVIDERS);

            ProviderInfo[] providers = info.providers;

            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    String tempPermission = packageName + ".permission.READ_SETTINGS";
                    if (provider.readPermission != null
                            && provider.readPermission.equals(tempPermission)) {
                        if (checkAuthorityByTable(context, provider.authority)) {
                            return provider.authority;
                        }
                    }
                    if (provider.readPermission != null
                            && provider.readPermission.contains(".READ_SETTINGS")) {
                        if (checkAuthorityByTable(context, provider.authority)) {
                            return provider.authority;
                        }
                    }
                    if (provider.readPermission != null
                            && provider.readPermission.equals("dianxin.permission.ACCESS_LAUNCHER_DATA")) {
                        if (checkAuthorityByTable(context, provider.authority)) {
                            return provider.authority;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 测试通过URL查找数据表
     */
    private static boolean checkAuthorityByTable(Context context, String authority) {
        String uriStr = "content://" + authority + "/favorites?notify=true";
        Uri testUri = Uri.parse(uriStr);
        ContentResolver resolver = context.getContentResolver();
        Cursor testCursor = null;
        try {
            testCursor = resolver.query(testUri, null, null, null, null);
            if (testCursor != null) {
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (testCursor != null) {
                testCursor.close();
            }
        }
        return false;
    }

    /**
     * Lists the package of every activity that answers the HOME intent, not only the default one,
     * so several launchers or duplicate package names are possible. An empty list is returned when
     * the switch is off or the query is refused.
     */
    public static List getCurrentLauncherPackageNames(Context context) {
        List<String> list = new ArrayList<String>();
        if(!PcSwitch.isAwPcEnabled()){
            return  list;
        }
        Intent intent=new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        try{
            List<ResolveInfo> apps= PackageQueryUtil.queryIntentActivities(context, intent, 0);
            if(apps!=null){
                for(ResolveInfo resolveInfo:apps) {
                    list.add(resolveInfo.activityInfo.packageName);
                }
            }

        }catch (SecurityException e){
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Resolves the single preferred HOME activity and returns its package, or "" when nothing
     * resolves or the call throws.
     */
    public static String getCurrentLauncherPackageName(Context context) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.HOME");
        ResolveInfo resolveInfo = null;
        try {
            resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return "";
        } else {
            return resolveInfo.activityInfo.packageName;
        }
    }

    /**
     * 查询当前桌面中有数据的收藏表uri
     */
    private static List getShouGuanAuthorityUri(Context context) {
        // An authority whose table returns a null cursor or zero rows is left out. An exception
        // stops the whole loop, keeping only the URIs collected before it.
        List<String> uriList = new ArrayList<String>();
        try {
            ContentResolver resolver = context.getContentResolver();
            List<String> authorityList = getShouGuanLauncherAuthority(context);
            for (String authority : authorityList) {
                String strUri = "content://" + authority + "/favorites?notify=true";
                Cursor cursor = resolver.query(Uri.parse(strUri), null, null, null, null);
                if (cursor == null) {
                    continue;
                }
                if (cursor.getCount() <= 0) {
                    strUri = null;
                }
                cursor.close();
                if (!StringUtil.isBlank(strUri)) {
                    uriList.add(strUri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uriList;
    }

    /**
     * Falls back to the stock launcher authority for the running API level when no HOME package
     * yields one. For example, SDK 28 is at least 19 and gets com.android.launcher3.settings,
     * while SDK 15 gets com.android.launcher2.settings.
     */
    private static List getShouGuanLauncherAuthority(Context context) {
        List<String> packs = getCurrentLauncherPackageNames(context);
        List<String> authorityList = new ArrayList<String>();
        // No launcher packages come back when the switch is off, so in that case only the stock
        // fallback is used.
        if (packs.size() > 0) {
            for (String name : packs) {

                String authority = getAuthorityFromPermissionByPackage(context, name);
                if (authority != null) {
                    authorityList.add(authority);
                }
            }
        }
        if (authorityList.size() == 0) {
            String authority;
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion < 8) {
                authority = "com.android.launcher.settings";
            } else if (sdkVersion < 19) {
                authority = "com.android.launcher2.settings";
            } else {
                authority = "com.android.launcher3.settings";
            }
            authorityList.add(authority);
        }
        return authorityList;
    }

    /**
     * Tries, in order, the provider holding the stock launcher read permission, then the launcher3
     * permission, then the three stock authorities, and stops at the first that has a matching
     * title. Unlike isShortcutExit, this runs without the switch or privacy checks. Failures count
     * as absent, so false can mean either not present or not readable.
     */
    public static boolean hasShortcut(Context context, String title) {
        try {
            String authority = getAuthorityFromPermission(context, SHORTCUT_READ_PERMISSION);
            if (authority == null)
                authority = getAuthorityFromPermission(context, "com.android.launcher3.permission.READ_SETTINGS");
            if (authority != null) {
                String uri2 = "content://" + authority
                        + "/favorites?notify=true";
                if (isExist(context, Uri.parse(uri2), title)) {
                    return true;
                }
            }

            String defalutUri = "content://com.android.launcher.settings/favorites?notify=true";
            if (isExist(context, Uri.parse(defalutUri), title)) {
                return true;
            }

            String uri1 = "content://com.android.launcher2.settings/favorites?notify=true";
            if (isExist(context, Uri.parse(uri1), title)) {
                return true;
            }
            String uri3 = "content://com.android.launcher3.settings/favorites?notify=true";
            if (isExist(context, Uri.parse(uri3), title)) {
                return true;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the title column is requested, since only the presence of a row matters. Any Throwable,
     * such as a SecurityException from the provider, gives false.
     */
    private static boolean isExist(Context context, Uri uri, String title) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(uri,
                            new String[]{"title"}, "title=?",
                            new String[]{title}, null);
            if (cursor != null && cursor.moveToNext()) {
                return true;
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Does nothing unless the device is detected as Xiaomi by the active implementation's rules.
     */
    public static void jump2PermissionActivity(Activity activity, int requestCode) {
        getDao().jump2PermissionManagerPage(activity, requestCode);
    }

    @Override
    public void jump2PermissionManagerPage(Activity activity, int requestCode) {
        // 调到权限管理页面
        if (isJump2PermissionPage() == 1) {
            try {
                Intent localIntent = new Intent();
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.setAction("miui.intent.action.APP_PERM_EDITOR");
                localIntent.putExtra("extra_pkgname", activity.getPackageName());
                activity.startActivityForResult(localIntent, requestCode);
            } catch (Exception e) {
                Uri packageURI = Uri.fromParts("package", activity.getPackageName(), null);
                Intent localIntent = new Intent();
                localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(packageURI);
                activity.startActivityForResult(localIntent, requestCode);
            }
        }
    }

    /**
     * Returns 1 when the manufacturer string contains "xiaomi" in any case, otherwise -1.
     */
    public int isJump2PermissionPage() {
        // 判断是否是小米
        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * UNKNOW means the check could not be made, not that the shortcut is absent.
     */
    public enum ShortcutExistState {
        EXIST, UNEXIST, UNKNOW;
    }
}
