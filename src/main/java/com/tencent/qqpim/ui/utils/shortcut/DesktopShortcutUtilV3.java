/*
 * Creates, removes and detects home-screen shortcuts through the launcher install/uninstall
 * broadcasts and the launchers' "favorites" content providers. The static entry points hand their
 * work to the ShortcutDao supplied by DaoProvider, and this class also implements that interface
 * by sending ordered broadcasts whose EXTRA_SHORTCUT_INTENT opens either a given activity or an
 * action-based intent. Detection first finds launcher provider authorities, by checking the
 * providers of HOME packages and by scanning installed packages for READ_SETTINGS-style read
 * permissions, with a default authority chosen by SDK level. It then queries each favorites table
 * for a row whose title matches. createShortcut checks whether the shortcut exists, sends the
 * create broadcast and records success in a shared-preferences flag, which hasDoctorShortcut reads
 * later.
 */
package com.tencent.qqpim.ui.utils.shortcut;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.doctor.ui.DoctorAnimationActivity;
import com.tencent.qqpim.apps.doctor.ui.DoctorDetectNewActivity;
import service.ServiceLocator;
import com.tencent.qqpim.common.config.service.ShortcutSupportChecker;
import com.tencent.qqpim.sdk.adaptive.core.DaoProvider;
import com.tencent.qqpim.sdk.adaptive.core.ShortcutDao;
import bratetec.AppContextHolder;
import com.tencent.qqpim.sdk.core.prefs.SharedPrefsHelper;
import app.report2.SoftUseUploadController;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DesktopShortcutUtilV3 implements ShortcutDao {
    
    /**
     * Icon, title and custom id of the default shortcut built by createShortcutByDao(Context);
     * createShortcut also looks up existing shortcuts by this title.
     */
    public static final int SHORTCUT_ICON = R.drawable.doctor_icon;
    public static final String SHORTCUT_NAME = "通讯录医生";
    public static final String CUSTOM_ID = "1992";
    private static final Class<DoctorAnimationActivity> SHORTCUT_CLASS = DoctorAnimationActivity.class;
    
    protected static final String DOCTOR_ACTION = "com.tencent.qqpim.action.FROM_DOCTOR_SHORTCUT";
    
    private static final String TAG = "DesktopShortcutUtilV3";
    /**
     * Read permission that hasShortcut uses to find the launcher's provider authority before it
     * falls back to fixed authorities.
     */
    private static final String SHORTCUT_READ_PERMISSION = "com.android.launcher.permission.READ_SETTINGS";
    /**
     * Broadcast action that makes the launcher add a shortcut; REMOVE below is the matching
     * removal action.
     */
    public static final String INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String REMOVE = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    /**
     * Read permissions checked by getShortcutUri through the array overload of
     * getAuthorityFromPermission; the first provider whose readPermission equals any entry wins.
     */
    private static final String[] PERMISSIONS = new String[] {
            "com.htc.launcher.permission.READ_SETTINGS", "com.huawei.android.launcher.permission.READ_SETTINGS"
    };
    /**
     * Extra set to true on every shortcut launch intent built here, so the started screen can tell
     * it was opened from a shortcut.
     */
    public static final String KEY_COME_FROM_SHORTCUT = "key_come_from_shortcut";

    /**
     * Result codes of createShortcut and createShortcutWithGuide; SUPPORT means the create
     * broadcast was sent.
     */
    public static final int NO_SUPPORT = 2; // 不支持创建快捷方式
    
    private static final int NO_PERMISSION = 3; // 没有创建快捷方式权限
    
    private static final int ALREADY_EXITS = 4; // 快捷方式已经存在

    public static final int SUPPORT = 1; // 支持创建快捷方式

    /**
     * 快捷方式已存在状态枚举
     */
    public enum ShortcutExitState {
        /**
         * UNKNOW is returned only when no candidate favorites URI was found at all, while UNEXIST
         * means URIs were found but none had a matching row.
         */
        EXIST, // 已存在
        UNEXIST, // 不存在
        UNKNOW, // 未知
    }

    /**
     * Every static entry point goes through this, so behaviour depends on whichever ShortcutDao
     * DaoProvider returns for the app context.
     */
    private static ShortcutDao getDao() {
        return DaoProvider.getInstance(AppContextHolder.context).getShortcutDao();
    }
    
    /**
     * Stored under key "H_D_S"; the code here only ever writes true, either when the shortcut is
     * found or after a create broadcast is sent.
     */
    private static void setHasDoctorShortcut(boolean val) {
        SharedPrefsHelper.getInstance().putBoolean("H_D_S", val);
    }
    
    /**
     * @return true表示曾经创建过快捷方式
     */
    public static boolean hasDoctorShortcut() {
        // Defaults to false when the flag has never been stored.
        return SharedPrefsHelper.getInstance().getBoolean("H_D_S", false);
    }

    /**
     * Resolves the activity that answers MAIN+HOME; returns "" instead of null when resolution
     * fails or throws, so callers can use the result as a string directly.
     */
    public static String getCurrentLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = null;
        try {
            resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        } catch (Throwable e) {
            // 异常不做处理
            e.printStackTrace();
        }
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            return resolveInfo.activityInfo.packageName;
        } else {
            return "";
        }
    }

    /**
     * Scans every installed package's providers and returns the authority of the first one whose
     * read or write permission equals the given string; returns null for an empty permission, no
     * match, or any exception.
     */
    private static String getAuthorityFromPermission(Context context, String permission) {
        try {
            if (TextUtils.isEmpty(permission)) {
                return null;
            }
            // GET_PROVIDERS is what fills info.providers; without it every providers array is null
            // and nothing can match.
            List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
            if (packInfos != null) {
                for (PackageInfo info : packInfos) {
                    ProviderInfo[] providers = info.providers;
                    if (providers != null) {
                        for (ProviderInfo provider : providers) {
                            if (permission.equals(provider.readPermission)) {
                                return provider.authority;
                            }
                            if (permission.equals(provider.writePermission)) {
                                return provider.authority;
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.e(TAG, e.toString());
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Tries the authority found through the launcher read permission, then through the launcher3
     * permission, then three fixed authorities, and returns true at the first provider that has a
     * matching title. If the found authority gives no match, the fixed ones are still tried, and
     * an exception anywhere ends the search with false.
     */
    public static boolean hasShortcut(Context context, String name) {
        try {
            String authority = getAuthorityFromPermission(context, SHORTCUT_READ_PERMISSION);
            if (authority == null) {
                authority = getAuthorityFromPermission(context, "com.android.launcher3.permission.READ_SETTINGS");
            }
            if (authority != null) {
                Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
                if (isExist(context, uri, name)) {
                    return true;
                }
            }
            Uri uri = Uri.parse("content://com.android.launcher.settings/favorites?notify=true");
            if (isExist(context, uri, name)) {
                return true;
            }
            Uri uri2 = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
            if (isExist(context, uri2, name)) {
                return true;
            }
            Uri uri3 = Uri.parse("content://com.android.launcher3.settings/favorites?notify=true");
            if (isExist(context, uri3, name)) {
                return true;
            }
        } catch (Throwable e) {
            Logger.e(TAG, e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Selects only the title column with "title=?" and the name as argument, so the match is
     * exact. It returns false when the query yields null or throws, for example without permission
     * to read the launcher data. The cursor is closed in finally on every path.
     */
    private static boolean isExist(Context context, Uri uri, String name) {
        boolean res = false;
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, new String[] {
                "title"
            }, "title=?", new String[] {
                name
            }, null);
            if ((cursor != null) && (cursor.moveToNext())) {
                res = true;
            }
        } catch (Throwable e) {
            Logger.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }
    /**
     * 检查创建快捷方式的条件并创建快捷方式
     * 
     * @param context
     * @return
     */
    public static boolean createShortcutIfHavePermission(Context context) {
        // Returns true only when the support and permission checks pass and createShortcut returns
        // SUPPORT; an existing shortcut (ALREADY_EXITS) counts as false.
        if (DesktopShortcutUtilV3.isSupportCreateShortcut(context)) {
            if (DesktopShortcutUtilV3.isHasCreateShortcutPermission(context)) {
                int code = DesktopShortcutUtilV3.createShortcut(context);

                switch (code) {
                    case ALREADY_EXITS:
                    case NO_SUPPORT:
                    case NO_PERMISSION:
                        return false;
                    default:
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * 快捷方式创建引导
     * @param activity
     * @param requestCode
     */
    public static int createShortcutWithGuide(Activity activity, int requestCode) {
        // Support is checked before permission: an unsupported device returns NO_SUPPORT without
        // opening any page.
        if (isSupportCreateShortcut(activity.getApplicationContext())) {
            if (isHasCreateShortcutPermission(activity.getApplicationContext())) {
                final Context appContext = activity.getApplicationContext();
                // The toast is posted through runOnUiThread so it shows on the UI thread whatever
                // thread calls this; it appears before creation, even when the shortcut turns out
                // to exist.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, appContext.getString(R.string.shortcut_dialog_create), Toast.LENGTH_SHORT).show();
                    }
                });
                return DesktopShortcutUtilV3.createShortcut(activity.getApplicationContext());
            } else {
                // The permission page is opened with requestCode, so the user's outcome comes back
                // to the activity's result callback; NO_PERMISSION is returned at once, without
                // waiting for the user.
                jump2PermissionActivity(activity, requestCode);
                return NO_PERMISSION;
            }
        } else {
            return NO_SUPPORT;
        }
    }
    
    /**
     * 创建快捷方式快捷方式
     * 
     * @param context
     * @return SUPPORT(创建快捷方式成功) NO_SUPPORT(没有创建成功) ALREADY_EXITS(快捷方式已经存在)
     */
    public static int createShortcut(Context context) {
        // Only EXIST stops creation; UNEXIST and UNKNOW both go on, and an exception from the
        // lookup is printed and ignored so creation is still attempted.
        try {
            if (isShortcutExit(context, SHORTCUT_NAME) == ShortcutExitState.EXIST) {
                setHasDoctorShortcut(true);
                return ALREADY_EXITS;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success means the broadcast was sent without throwing; the launcher gives no
        // confirmation that it added the shortcut.
        if (getDao().createShortcutByDao(context)) {
            // Usage counters are reported only on a successful send, before the flag is set and
            // ShortcutRefresher is notified.
            SoftUseUploadController.reportCount(30534, false);
            SoftUseUploadController.reportCount(31910, false);
            
            setHasDoctorShortcut(true);

            ShortcutRefresher.getInstance().onShortcutCreated();

            return SUPPORT;
        } else {
            return NO_SUPPORT;
        }
    }
    
    /**
     * Builds an explicit intent to the given class from the app context held in AppContextHolder,
     * so no activity is needed to build it.
     */
    private static Intent getShortcutIntent(Class shortcutClass) {
        Intent intent = new Intent();
        intent.setClass(AppContextHolder.context, shortcutClass);
        // 设置是否从快捷方式启动
        intent.putExtra(KEY_COME_FROM_SHORTCUT, true);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // CLEAR_TOP closes activities above an existing instance of the target in its task,
        // RESET_TASK_IF_NEEDED resets the task when it is brought forward, and NEW_TASK lets it
        // start as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    
    
    /**
     * The context is ignored; instances hold no state, and all shared data is static or in
     * preferences.
     */
    public DesktopShortcutUtilV3(Context mContext) {
        
    }

    // 角标 sdk(Badge)
    public void setBadge(Context context, int mCount) {
        // The badge is attached to DoctorDetectNewActivity, not to DoctorAnimationActivity, which
        // the shortcut opens.
        new com.tencent.qqpim.sdk.adaptive.core.LauncherBadgeUpdater().updateBadge(context, mCount, context.getPackageName(),
                DoctorDetectNewActivity.class.getCanonicalName());
    }
    
    public static boolean createShortcut(Context context, Class shortcutClass, String customId, String shortName, int iconRes) {
        // Resource-icon variant; passes every argument unchanged to the DAO.
        return getDao().createShortcutByDao(context, shortcutClass, customId, shortName, iconRes);
    }

    /**
     * 创建快捷方式（自定义intent + 长名字 + bitmap图标形式）
     * 
     * @param context
     *            上下文
     * @param shortcutClass
     *            要启动的页面
     * @param customId
     *            自定义id(高版本使用)
     * @param longName
     *            长名字
     * @param iconBitmap
     *            图标
     */
    public static boolean createShortcut(Context context, Class shortcutClass, String customId, String longName,
            Bitmap iconBitmap) {
        // Bitmap-icon variant of the overload above, also passed straight to the DAO.
        return getDao().createShortcutByDao(context, shortcutClass, customId, longName, iconBitmap);
    }

    /**
     * 创建快捷方式（自定义intent + 长名字 + 资源图标形式）
     * 
     * @param context
     *            上下文
     * @param shortcutClass
     *            要启动的页面
     * @param customId
     *            自定义id(高版本使用)
     * @param longName
     *            长名字
     * @param iconRes
     *            图标资源
     */
    @Override
    public boolean createShortcutByDao(Context context, Class shortcutClass, String customId, String longName, int iconRes) {
        // Returns true whenever the broadcast is sent without throwing. A non-null shortcutClass
        // takes priority; otherwise the target is the action-based intent built from customId
        // after StringUtils.nullToEmpty.
        boolean creae_result = false;
        try {
            Intent addShortcutIntent = new Intent();

            if (shortcutClass != null) {
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, DesktopShortcutUtilV3.getShortcutIntent(shortcutClass));
            } else {
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getShortcutIntentByAction(StringUtils.nullToEmpty(customId)));
            }
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, longName);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(AppContextHolder.context, iconRes));
            // "duplicate" set to false asks the launcher not to add a second shortcut with the
            // same name.
            addShortcutIntent.putExtra("duplicate", false);
            addShortcutIntent.setAction(INSTALL);
            // Sent as an ordered broadcast with no receiver permission, so any receiver for
            // INSTALL may handle it.
            context.sendOrderedBroadcast(addShortcutIntent, null);
            creae_result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return creae_result;
    }

    /**
     * 创建快捷方式（自定义intent + 长名字 + bitmap图标形式）
     * 
     * @param context
     *            上下文
     * @param shortcutClass
     *            要启动的页面
     * @param customId
     *            自定义id(高版本使用)
     * @param longName
     *            长名字
     * @param iconBitmap
     *            图标
     */
    @Override
    public boolean createShortcutByDao(Context context, Class shortcutClass, String customId, String longName, Bitmap iconBitmap) {
        // Same as the resource variant except that the icon travels as a Bitmap in
        // EXTRA_SHORTCUT_ICON.
        boolean creae_result = false;
        try {
            Intent addShortcutIntent = new Intent();
            if (shortcutClass != null) {
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, DesktopShortcutUtilV3.getShortcutIntent(shortcutClass));
            } else {
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getShortcutIntentByAction(StringUtils.nullToEmpty(customId)));
            }
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, longName);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconBitmap);
            addShortcutIntent.putExtra("duplicate", false);
            addShortcutIntent.setAction(INSTALL);
            context.sendOrderedBroadcast(addShortcutIntent, null);
            creae_result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return creae_result;
    }
    
    public static boolean delShortcut(Context context, Class shortcutClass, String customId, String longName) {
        // Removal goes through the DAO just like creation.
        return getDao().delShortcutByDao(context, shortcutClass, customId, longName);
    }
    
    /**
     * 删除快捷方式
     * 
     * @param context
     *            上下文
     * @param shortcutClass
     *            要启动的页面
     * @param customId
     *            自定义id(高版本使用)
     * @param longName
     *            长名字
     */
    @Override
    public boolean delShortcutByDao(Context context, Class shortcutClass, String customId, String longName) {
        // Sends REMOVE with a launch intent and name built the same way as at creation; for the
        // launcher to match a shortcut, callers should pass the same class or customId and name
        // they used to create it.
        boolean creae_result = false;
        try {
            Intent addShortcutIntent = new Intent();
            if (shortcutClass != null) {
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, DesktopShortcutUtilV3.getShortcutIntent(shortcutClass));
            } else {
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getShortcutIntentByAction(StringUtils.nullToEmpty(customId)));
            }
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, longName);
            addShortcutIntent.putExtra("duplicate", false);
            addShortcutIntent.setAction(REMOVE);
            context.sendOrderedBroadcast(addShortcutIntent, null);
            creae_result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return creae_result;
    }
    
    private Intent getShortcutIntentByAction(String action) {
        Intent intent = new Intent(action, Uri.parse("shortcut://"));
        // 设置是否来自快捷方式
        intent.putExtra(KEY_COME_FROM_SHORTCUT, true);
        intent.putExtra("duplicate", false);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }      
    
   /**
    * 动态创建快捷方式
    * 
    * @param context
    * @return
    */
    @Override
    public boolean createShortcutByDao(Context context) {
        // Builds the default shortcut from the fixed class, title and icon, and adds CUSTOM_ID
        // under "app_shortcut_custom_id"; like the others it returns true once the broadcast is
        // sent.
        boolean creae_result = false;
        try {
            Intent addShortcutIntent = new Intent();
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, getShortcutIntent(SHORTCUT_CLASS));
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, SHORTCUT_NAME);
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(AppContextHolder.context, SHORTCUT_ICON));
            addShortcutIntent.putExtra("duplicate", false);
            addShortcutIntent.putExtra("app_shortcut_custom_id", CUSTOM_ID);
            addShortcutIntent.setAction(INSTALL);
            context.sendOrderedBroadcast(addShortcutIntent, null);
            creae_result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return creae_result;
    }   
    
    /**
     * 快捷方式是否存在
     * 
     * @param mContext
     * @return EXIST(存在) UNEXIST(不存在) UNKNOW(未知)
     */
    public static ShortcutExitState isShortcutExit(Context mContext, String name) {

        // Each URI comes from the DAO and is queried with all columns; the first one with a
        // matching row gives EXIST. A query that throws is printed and skipped. Example: for [A,
        // B], if A throws and B returns no rows, the result is UNEXIST; a null or empty list gives
        // UNKNOW.
        List<String> authorityUri = getDao().getShortcutUri(mContext);
        ContentResolver resolver = mContext.getContentResolver();

        if (authorityUri != null && authorityUri.size() > 0) {

            for (String authority : authorityUri) {
                Cursor cursor = null;
                try {
                    cursor = resolver.query(Uri.parse(authority), null, "title=?", new String[] { name }, null);
                    if ((cursor != null) && (cursor.moveToNext())) {
                        // 找到
                        return ShortcutExitState.EXIST;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                continue;
            }
            // 没找到
            return ShortcutExitState.UNEXIST;
        }

        return ShortcutExitState.UNKNOW;
    }
    
    /**
     * 通过PackageManager获取快捷方式URI
     * 
     * @param context
     * @return
     */
    @Override
    public List<String> getShortcutUri(Context context) {

        // The list holds verified authorities of the HOME packages first, then at most one URI
        // from the permission scan, so isShortcutExit queries them in that order.
        List<String> mAuthorityUri = new ArrayList<String>();

        // 获取手冠uri
        List<String> shouGuanUri = getShouGuanAuthorityUri(context);
        if (shouGuanUri != null && shouGuanUri.size() > 0) {
            mAuthorityUri.addAll(shouGuanUri);
        }
        // 获取其他图标uri
        String authorityUri = getAuthorityFromPermission(context, PERMISSIONS);
        // Only when StringUtils.a(authorityUri) is false is the bare authority wrapped into a
        // favorites URI and then added.
        if (!StringUtils.a(authorityUri)) {
            String uri = "content://" + authorityUri + "/favorites?notify=true";
            authorityUri = uri;
        }
        if (!StringUtils.a(authorityUri)) {
            mAuthorityUri.add(authorityUri);
        }

        return mAuthorityUri;
    }

    /**
     * Unlike the single-permission overload, this checks only readPermission, skips null providers
     * and tests every given permission per provider. It returns the first match in package-list
     * order, and null on no match or a RuntimeException.
     */
    private static String getAuthorityFromPermission(Context context, String[] permission) {

        try {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> infos = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS);
            if (infos != null) {
                for (PackageInfo info : infos) {

                    ProviderInfo[] providerInfos = info.providers;
                    if (providerInfos != null) {
                        for (ProviderInfo provider : providerInfos) {
                            if (provider == null) {
                                continue;
                            }

                            for (String perm : permission) {
                                if (perm.equals(provider.readPermission)) {
                                    return provider.authority;
                                }
                            }

                        }
                    }
                }
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static List<String> getShouGuanAuthorityUri(Context context) {

        // An authority is kept only when its favorites query gives a non-null cursor with at least
        // one row, so a launcher with an empty favorites table is left out. An exception ends the
        // loop but keeps the URIs already added.
        List<String> authUris = new ArrayList<String>();
        try {
            ContentResolver cr = context.getContentResolver();
            List<String> authShouGuan = getShouGuanLauncherAuthority(context);
            for (String auth : authShouGuan) {
                String str = "content://" + auth + "/favorites?notify=true";
                // All rows are queried only to count them; the cursor is closed right after the
                // count is read.
                Cursor cs = cr.query(Uri.parse(str), null, null, null, null);
                if (cs != null) {
                    String uri = cs.getCount() > 0 ? str : null;
                    cs.close();
                    if (!StringUtils.a(uri)) {
                        authUris.add(uri);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authUris;
    }

    private static List<String> getShouGuanLauncherAuthority(Context context) {
        // Maps each HOME package to a verified authority. If none is found, exactly one default is
        // added by SDK level: below 8 the launcher one, below 19 launcher2, otherwise launcher3;
        // for example SDK 18 gives "com.android.launcher2.settings". The result is therefore never
        // empty.
        List<String> packageNames = getCurrentLauncherPackageNames(context);
        List<String> auth = new ArrayList<String>();
        if (packageNames.size() > 0) {
            for (String packageName : packageNames) {
                String s = getAuthorityFromPermissionByPackage(context, packageName);
                if (s != null) {
                    auth.add(s);
                }
            }
        }
        if (auth.size() == 0) {
            int sdkver = Build.VERSION.SDK_INT;
            if (sdkver < 8) {
                auth.add("com.android.launcher.settings");
            } else if (sdkver < 19) {
                auth.add("com.android.launcher2.settings");
            } else {
                auth.add("com.android.launcher3.settings");
            }
        }
        return auth;
    }

    public static List<String> getCurrentLauncherPackageNames(final Context context) {
        // Lists every activity that answers MAIN+HOME, not only the default, so a package with
        // several home activities appears more than once; only SecurityException is caught.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<String> allLauncherPackage = new ArrayList<String>();
        try {
            List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(intent, 0);
            if (info != null) {
                ResolveInfo resolveInfo;
                for (Iterator it = info.iterator(); it.hasNext();) {
                    resolveInfo = (ResolveInfo) it.next();
                    allLauncherPackage.add(resolveInfo.activityInfo.packageName);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return allLauncherPackage;
    }

    /**
     * Goes through the package's providers and takes the first whose readPermission passes one of
     * three tests and whose favorites table can be queried. The tests are: exactly the package's
     * own READ_SETTINGS permission, any permission containing ".READ_SETTINGS", or one fixed
     * permission string. An unknown package or other exception gives null.
     */
    private static String getAuthorityFromPermissionByPackage(Context context, String packageName) {
        String authority = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            ProviderInfo[] providerInfos = pi.providers;
            if (providerInfos != null) {
                for (ProviderInfo provider : providerInfos) {
                    // Example: for package "com.example.home" this is
                    // "com.example.home.permission.READ_SETTINGS".
                    String rp = packageName + ".permission.READ_SETTINGS";
                    if (provider.readPermission != null && provider.readPermission.equals(rp)) {
                        if (checkAuthorityByTable(context, provider.authority)) {
                            authority = provider.authority;
                            break;
                        }
                    }
                    if (provider.readPermission != null && provider.readPermission.contains(".READ_SETTINGS")) {
                        if (checkAuthorityByTable(context, provider.authority)) {
                            authority = provider.authority;
                            break;
                        }
                    }
                    if (provider.readPermission != null && provider.readPermission.equals("dianxin.permission.ACCESS_LAUNCHER_DATA")) {
                        if (checkAuthorityByTable(context, provider.authority)) {
                            authority = provider.authority;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authority;
    }

    /**
     * Returns true whenever the favorites query gives a non-null cursor, even with zero rows, and
     * false on null or any throwable; getShouGuanAuthorityUri applies the stricter
     * at-least-one-row test.
     */
    private static boolean checkAuthorityByTable(Context context, String authority) {
        String uri = new StringBuilder(64).append("content://").append(authority).append("/favorites?notify=true").toString();
        Uri parsedUri = Uri.parse(uri);
        ContentResolver cr = context.getContentResolver();
        Cursor cs = null;
        boolean auth = false;
        try {
            cs = cr.query(parsedUri, null, null, null, null);
            if (cs != null) {
                cs.close();
                auth = true;
            } else {
                auth = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        return auth;
    }

    /**
     * 是否支持创建快捷方式
     * 
     * @return 是否支持创建快捷方式
     */
    public static boolean isSupportCreateShortcut(Context context) {
        // 判断是否支持创建快捷方式
        return getDao().canCreateShortcut();
    }
    
    public static boolean isHasCreateShortcutPermission(Context context) {
        // The answer comes from the DAO; the implementation in this class always answers true.
        return getDao().isCreateShortcutPermission(context);
    }
    
    private static void jump2PermissionActivity(Activity activity, int requestCode) {
        // Delegates to the DAO; the implementation here acts only on devices that
        // isJump2PermissionPage accepts.
        getDao().jump2PermissionManagerPage(activity, requestCode);
    }

    public int isJump2PermissionPage(Context context) {
        // The manufacturer is lowercased, so the vendor-name test ignores case; 1 selects the
        // vendor permission page and -1 means no page is opened.
        String deviceManufacturer = PlatformInfo.getManufacturer().toLowerCase();
        if (deviceManufacturer.contains("xiaomi")) {
            return 1;
        }
        return -1;
    }

    // 跳转到对应系统的权限管理页面
    @Override
    public void jump2PermissionManagerPage(final Activity activity, int requestCode) {
        // For any value other than 1 nothing happens, and createShortcutWithGuide still returns
        // NO_PERMISSION.
        int valid = isJump2PermissionPage(activity);
        if (valid == 1) { // xiaomi
            // The vendor permission editor is tried first; if starting it throws, the standard
            // application-details settings page for this package is opened instead, with the same
            // requestCode.
            try {
                Intent intent = new Intent();
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.putExtra("extra_pkgname", activity.getPackageName());
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                Uri packageURI = Uri.fromParts("package", activity.getPackageName(), null);
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(packageURI);
                activity.startActivityForResult(intent, requestCode);
            }
            // The guide toast is shown through runOnUiThread after the page is started, so it
            // appears over the settings screen.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new com.tencent.qqpim.apps.accessibilityclick.ui.AccessibilityGuideToast(activity, activity
                            .getString(R.string.guide_choose_shortcut_permission), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public boolean isCreateShortcutPermission(Context context) {
        // Always true in this implementation, so when DaoProvider supplies this class the
        // permission branch of the callers never opens the permission page.
        return true;
    }

    @Override
    public boolean canCreateShortcut() {
        // Support comes from the service registered under this fixed id in ServiceLocator; the
        // cast throws ClassCastException if that service is not a ShortcutSupportChecker.
        return ((ShortcutSupportChecker) ServiceLocator.get(40449)).isSupported();
    }
}
