/*
 * Places launcher home-screen shortcuts that open this SDK's shortcut activities, keeps each
 * shortcut's details as an encrypted file under a shortcut directory, and removes them again.
 * createShortCut checks the launcher's favorites table through content providers, writes the
 * details file with refreShortCuts, then sends the install broadcast whose intent carries that
 * file or group-directory path. reportShortCutResult then polls the launcher on a background
 * scheduler and reports a result code. Group members share one launcher entry, and the groupName
 * field remembers the last group so later members only add files. cleanShortCutFile deletes a
 * member's file and, once the group directory is empty, calls deleteShortCut2 to remove the
 * group's entry.
 */
package com.tencent.securedownload.sdk.download2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.common.thread.DownloadScheduler;
import com.tencent.securedownload.sdk.api.ResultCallback;
import com.tencent.securedownload.sdk.model.ShortCutInfo;
import com.tencent.securedownload.sdk.util.FileListStore;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.securedownload.sdk.util.ReportBuilder;
import com.tencent.securedownload.sdk.ui.ShortCutActivity;
import com.tencent.securedownload.sdk.ui.ShortCutGroupActivity;
import com.tencent.tccsync.TccTeaEncryptDecrypt;
import com.tencent.wscl.wslib.codec.Base64Codec;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建快捷方式的类
 * 
 *       | ---> 如果是快捷方式
 * 创建 -       | ---> 直接创建快捷方式（如果桌面有，则不创建）
 *       | ---> 如果是快捷方式组
 *                  | ---> 相同组的添加到文件夹
 *                  | ---> 不同组的添加文件夹快捷方式（如果桌面有，则不创建）
 * 
 * 删除 -       | ---> 删除文件夹里单个快捷方式的文件，文件夹为空时删除文件夹快捷方式
 *  */

public class ShortCutCreator {
    /**
     * Kept per instance, so the same-group skip in createShortCut only applies when this
     * ShortCutCreator is reused; it is set before the broadcast and never cleared, only replaced
     * by a different group name.
     */
    private String groupName; // 上次创建的快捷方式组的名字
    /**
     * Set through setCallback and may be null; createShortCut calls it, with true, only when the
     * shortcut or group is already on the launcher.
     */
    private ResultCallback cb;

    public void setCallback(ResultCallback cb) {
        this.cb = cb;
    }

    /** 创建快捷方式 */
    public void createShortCut(final Context context, final ShortCutInfo info) {
        // A null info, app name or title ends the call with no callback and no file written.
        if (info == null || info.appName == null || info.title == null) {
            return;
        }
        // 快捷方式存在，则不创建
        if (info.isGroup) {
            // For a group already on the launcher, the details file is still written, so the new
            // member shows up in the group's directory without a second launcher entry.
            if (existsInLauncher(context, info.groupName)) {
                refreShortCuts(info);
                if (cb != null) {
                    cb.onResult(true, info);
                }
                return;
            }
        } else {
            if (existsInLauncher(context, info.shortcutName)) {
                if (cb != null) {
                    cb.onResult(true, info);
                }
                return;
            }
        }

        // The returned path is what the shortcut activity later receives; null means writing the
        // details failed, and then nothing is broadcast or reported.
        String uri = refreShortCuts(info);
        if (uri == null) {
            return;
        }
        // 处理快捷方式组名的缓存，如果本次与上次相同，则不创建快捷方式
        if (info.isGroup) {
            // A later member of the same group, created through this instance right after the
            // first, stops here once its file is written.
            if (groupName != null && groupName.equals(info.groupName)) {
                return;
            }
            groupName = info.groupName;
        }
        Intent shortCutIntent = new Intent(); // 创建快捷方式的Intent
        // 快捷方式图标
        String iconUri = info.iconUri;
        //如果是快捷方式组的话，使用组的图标
        if (info.isGroup) {
            iconUri = info.groupIconUri;
        }
        // The launcher stores this inner intent; groups and single shortcuts open different
        // activities, and deleteShortCut2 builds the same class and category to name it again.
        Intent actionIntent = new Intent("android.intent.action.MAIN");
        if (info.isGroup)
            actionIntent.setClassName(context, ShortCutGroupActivity.class.getName());
        else
            actionIntent.setClassName(context, ShortCutActivity.class.getName());
        actionIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // For a group the uri extra is the group directory; for a single shortcut it is the
        // details file itself.
        actionIntent.putExtra("uri", uri); // 将info的存放路径通过uri传递给ShortCutAcivity
        actionIntent.putExtra("packagename", info.packageName);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);
        if (info.isGroup) {
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, info.groupName);
        } else {
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, info.shortcutName);
        }
        // The icon is decoded from its file path and scaled to a square of the platform app icon
        // size; if decoding fails, the shortcut is sent without an icon extra.
        int mIconSize = (int) context.getResources().getDimension(android.R.dimen.app_icon_size);
        Bitmap iconBitmap = BitmapFactory.decodeFile(iconUri);
        if (iconBitmap != null) {
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(iconBitmap, mIconSize, mIconSize, false));
        }
        // duplicate false asks the launcher not to add a second entry with the same name; the
        // broadcast's outcome is not awaited, so success is checked afterwards by
        // reportShortCutResult.
        shortCutIntent.putExtra("duplicate", false);
        shortCutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendOrderedBroadcast(shortCutIntent, null);
        
        reportShortCutResult(context, info);
    }

    /** 快捷方式创建完毕发送广播后，检查快捷方式是否创建成功，并上报结果。 */
    private void reportShortCutResult(final Context context, final ShortCutInfo info) {
        // 上报的时候开始先不等待启动，错误立即发送
        DownloadScheduler.getInstance().setExclusive(false);
        DownloadScheduler.getInstance().setDelayed(false);
        // The check runs off the caller's thread and can sleep up to three times five seconds
        // while polling the launcher.
        DownloadScheduler.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean success = false;
                    // The title looked up is the group name for groups, matching the
                    // EXTRA_SHORTCUT_NAME used when installing.
                    String title = info.shortcutName;
                    if (info.isGroup) {
                        title = info.groupName;
                    }
                    String backInfo1 = "";
                    int error_code = 0;
                    boolean checkOK = false;
                    // Up to three checks: a match gives 255023 at once, a missing permission gives
                    // 255031 with device info at once, otherwise it sleeps five seconds, including
                    // after the last miss.
                    for (int i = 0; i < 3; i++) {
                        // 保证用户有权限读写launcher系统
                        if (hasLauncherFavorites(context)) {
                            // 判断快捷方式是否存在
                            checkOK = existsInLauncher(context, title);
                            if (checkOK) { // 快捷方式已存在，回传成功码
                                error_code = 255023;
                                backInfo1 = ReportBuilder.buildStatHeader(context, 255023, -1);
                                break;
                            } else { // 尝试次数没有完，这次先等待
                                try {
                                    Thread.sleep(5 * 1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else { // 用户无权限
                            error_code = 255031;
                            backInfo1 = ReportBuilder.buildStatHeader(context, 255031, -1) + getDeviceInfo();
                            break;
                        }
                    }
                    // 尝试次数用完，检查结果以回传：有权限，查不到
                    if (hasLauncherFavorites(context)) {
                        if (!checkOK) {
                            error_code = 255024;
                            backInfo1 = ReportBuilder.buildStatHeader(context, 255024, -1) + getDeviceInfo();
                        }
                    }
                    // 简单实现：如果上报不成功，重试3次
                    ServerCmdProcess taskEngine = new ServerCmdProcess();
                    // handleError is tried at most three times back to back, with no delay,
                    // stopping at the first true.
                    for (int i = 0; i < 3; i++) {
                        success = taskEngine.handleError(error_code, backInfo1);
                        if (success) {
                            break;
                        }
                    }

                    // 如果上报成功，且为创建成功，记录该快捷方式
                    if (success && error_code == 255023) {
                        FileListStore.addShortcut(title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** 把快捷方式的图标名称、标题、url等保存到本地，返回快捷方式（组）所在的路径 */
    private String refreShortCuts(ShortCutInfo info) {
        String shortCutPathAndName = null;
        try {
            // Builds a comma-separated key:value text of all info fields; null fields appear as
            // the word null, and values are written as they are.
            String shortTag = "";
            shortTag += "icon_uri:" + info.iconUri + ",";
            shortTag += "shortcut_name:" + info.shortcutName + ","; // 每个快捷方式特有的
            shortTag += "tittle:" + info.title + ",";
            shortTag += "content:" + info.content + ",";
            shortTag += "button:" + info.button + ",";
            shortTag += "picturepath:" + info.picturePath + ",";
            shortTag += "url:" + info.url + ",";
            shortTag += "app_name:" + info.appName + ",";
            shortTag += "app_packagename:" + info.packageName + ",";
            shortTag += "isgroup:" + info.isGroup + ",";
            shortTag += "is_start_after_install:" + info.isStartAfterInstall + ",";
            shortTag += "file_size:" + info.fileSize + ",";
            shortTag += "file_md5:" + info.fileMd5 + ",";
            shortTag += "rule_id:" + info.ruleId + ",";
            shortTag += "is_install_after_download:" + info.isInstallAfterDownload + ",";
            shortTag += "is_auto_install_after_download:" + info.isAutoInstallAfterDownload + ",";
            shortTag += "app_versionname:" + info.versionName + ",";
            shortTag += "app_versioncode:" + info.versionCode + ",";
            // The base directory comes from a stored preference, or the external storage path plus
            // /secure/shortcut when none is stored. A stored value gets shortcut appended, with a
            // slash added only when missing: /data/x/ and /data/x both give /data/x/shortcut.
            String sp = PreferenceStore.getInstance().getString("S_P_F_S_P", "");
            if (sp.equals("")) {
                sp = Environment.getExternalStorageDirectory().getPath() + "/secure/shortcut";
            } else {
                String last = sp.substring(sp.length() - 1);
                if (last.equals(File.separator)) {
                    sp = sp + "shortcut";
                } else {
                    sp = sp + "/shortcut";
                }
            }
            String filePath;
            // 如果是组则在分组下面建ShortCutInfo
            if (info.isGroup) {
                // Names are Base64 of the default-charset bytes: a group gets directory
                // base/enc(group) holding file enc(shortcut), and the directory is returned; a
                // single shortcut's file is base/enc(shortcut), and that file path is returned.
                shortCutPathAndName = sp + File.separator + Base64Codec.encode2(info.groupName.getBytes());
                filePath = shortCutPathAndName + File.separator + Base64Codec.encode2(info.shortcutName.getBytes());
            } else {
                shortCutPathAndName = sp + File.separator + Base64Codec.encode2(info.shortcutName.getBytes());
                filePath = shortCutPathAndName;
            }
            // The text is encrypted with TccTeaEncryptDecrypt's default key before writing; any
            // Throwable, including a null shortcut or group name, makes the result null.
            FileUtils.writeFileBytes(filePath, TccTeaEncryptDecrypt.encryptWithDefaultKey(shortTag.getBytes()));
        } catch (Throwable e) {
            shortCutPathAndName = null;
        }
        return shortCutPathAndName;
    }

    /** 删除桌面上的快捷方式 */
    public void deleteShortCut2(Context context, boolean isGroup, String title) {
        try {
            // Uses the same activity class and launcher category as createShortCut for this kind,
            // so the uninstall request carries both the title and a matching intent.
            Intent shortcut = new Intent("android.intent.action.MAIN");
            if (isGroup)
                shortcut.setClassName(context, ShortCutGroupActivity.class.getName());
            else
                shortcut.setClassName(context, ShortCutActivity.class.getName());
            shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
            Intent shortCutIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
            // Sent as a plain broadcast with no check of the outcome; failures are only logged.
            context.sendBroadcast(shortCutIntent);
        } catch (Throwable e) {
            Logger.i("ShortCutCreatProcess", "deleteShortCut() " + e.toString());
        }
    }

    /** 删除快捷方式的文件：当文件夹中已没有快捷方式文件时，删除整个组的快捷方式 */
    public void cleanShortCutFile(Context context, String path) {
        // 当前路径为：.../shortcut/组名/快捷方式名
        try {
            // packageName collects the parent directory path, not a package name.
            String groupName = null, packageName = null;
            File file = new File(path);
            if (file.exists()) {
                // The member's file is removed first, so the emptiness check below sees only the
                // remaining members.
                file.delete();
            }
            // The parent path is rebuilt from the slash-split segments minus the last. For
            // /a/shortcut/G/S the parts are empty, a, shortcut, G, S; the loop yields
            // /a/shortcut/G, and groupName becomes G, then its Base64 decoding.
            String[] strs1 = path.split("/");
            if (strs1 != null && strs1.length > 0) {
                int len = strs1.length;
                for (int i = 0; i < len - 1; i++) {
                    if (i == 0) {
                        packageName = strs1[i] + File.separatorChar;
                    } else if (i == len - 2) {
                        packageName = packageName + strs1[i];
                    } else {
                        packageName = packageName + strs1[i] + File.separatorChar;
                    }
                }
                groupName = strs1[strs1.length - 2];
                // An empty group segment, as in a//S, ends the call; a single-segment path makes
                // the index negative and the exception is only logged.
                if (TextUtils.isEmpty(groupName))
                    return;
                groupName = new String(Base64Codec.decode(groupName));
            }
            // The group's launcher entry is removed only when its directory still exists and holds
            // no files.
            File deletepath = new File(packageName);
            if (deletepath.exists()) {
                File[] files = deletepath.listFiles();
                if (files == null || files.length == 0) {
                    deleteShortCut2(context, true, groupName); // 是组
                }
            }

        } catch (Throwable e) {
            Logger.e("ShortCutCreatProcess", e.toString());
        }
    }

    // ---------------------------------------逻辑方法----------------------------------

    /** 查找手机上面是否存在 快捷方式 */
    private boolean existsInLauncher(Context context, String shortCutName) {
        // Only the provider matching the older launcher permission is looked up here; since &&
        // binds tighter than ||, the three fixed favorites URIs are still tried in order when no
        // provider is found or it has no match.
        String launcherAuthentication = findLauncherAuthority(context, LAUNCHER_READ_AUTHORITY);
        return launcherAuthentication != null && hasFavoriteTitle(context, Uri.parse("content://" + launcherAuthentication + "/favorites?notify=true"), shortCutName)
                || hasFavoriteTitle(context, LauncherSettings.FAVORITE_BASIC_URI, shortCutName) || hasFavoriteTitle(context, LauncherSettings.FAVORITE_PLUS_URI, shortCutName)
                || hasFavoriteTitle(context, LauncherSettings.FAVORITE_FULL_URI, shortCutName);
    }

    /** 判断是否存在该快捷方式 */
    private boolean hasFavoriteTitle(Context context, Uri uri, String title) {
        try {
            // Asks for rows whose title column equals the given title; any row counts as a match,
            // and a query that throws gives false.
            Cursor cursor = context.getContentResolver().query(uri, new String[] { LauncherSettings.TITLE }, LauncherSettings.TITLE + "=?", new String[] { title }, null);
            boolean result = false;
            if (null != cursor && cursor.moveToNext()) {
                result = true;
            }
            if (cursor != null) {
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Permission strings matched against providers' read and write permissions to find a
     * launcher's favorites provider; the launcher3 one is only a fallback in hasLauncherFavorites.
     */
    private static final String LAUNCHER_READ_AUTHORITY = "com.android.launcher.permission.READ_SETTINGS";
    private static final String LAUNCHER3_READ_AUTHORITY = "com.android.launcher3.permission.READ_SETTINGS";

    /** 查找读写权限为指定权限的ContentProvider的authority */
    private static String findLauncherAuthority(Context context, String launcher_read_authority) {
        String launcherAuthentication = null;
        if (TextUtils.isEmpty(launcher_read_authority)) {
            ;
        } else {
            // Lists installed packages with their providers and returns the authority of the first
            // provider whose read or write permission equals the given string; an empty string, a
            // failed listing or no match gives null.
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> ps = null;
            try {
                ps = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ps != null) {
                for (PackageInfo packageInfo : ps) {
                    if (packageInfo.providers != null) {
                        for (ProviderInfo tempProvider : packageInfo.providers) {
                            if (launcher_read_authority.equals(tempProvider.readPermission)
                                    || launcher_read_authority.equals(tempProvider.writePermission)) {
                                launcherAuthentication = tempProvider.authority;
                                break;
                            }
                        }
                    }
                    // The inner break only leaves the provider loop, so this stops the scan over
                    // packages once a match is found.
                    if (launcherAuthentication != null) {
                        break;
                    }
                }
            }
        }
        return launcherAuthentication;
    }

    /** 判断本手机是否可能有权限创建 */
    private static boolean hasLauncherFavorites(Context context) {
        try {
            // Tries the older launcher permission, then the launcher3 one, then the three fixed
            // URIs; the first URI that returns a cursor counts as access, and any Throwable gives
            // false.
            String launcherAuthentication = findLauncherAuthority(context, LAUNCHER_READ_AUTHORITY);
            if (launcherAuthentication == null) {
                launcherAuthentication = findLauncherAuthority(context, LAUNCHER3_READ_AUTHORITY);
            }
            return launcherAuthentication != null && isUriQueryable(context, Uri.parse("content://" + launcherAuthentication + "/favorites?notify=true"))
                    || isUriQueryable(context, LauncherSettings.FAVORITE_BASIC_URI)
                    || isUriQueryable(context, LauncherSettings.FAVORITE_PLUS_URI) 
                    || isUriQueryable(context, LauncherSettings.FAVORITE_FULL_URI);
        } catch (Throwable e) {
            Logger.e("ShortCutCreatProcess", e.toString());
            e.printStackTrace();
        }
        return false;
    }

    /** 是否能够查询Uri */
    private static boolean isUriQueryable(Context context, Uri uri) {
        // A non-null cursor is the only test of access; the cursor is closed in finally on every
        // path.
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            return cursor != null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Joins model, manufacturer, default launcher package and display build string with
     * semicolons, e.g. M;Maker;;D when no launcher package is found; the context comes from
     * ContextHolder, not a parameter.
     */
    private String getDeviceInfo() {
        StringBuilder buf = new StringBuilder();
        buf.append(Build.MODEL).append(";").append(Build.MANUFACTURER).append(";").append(getDefaultLauncherPackage(ContextHolder.context)).append(";").append(Build.DISPLAY);
        return buf.toString();
    }

    private String getDefaultLauncherPackage(Context context) {
        String packageName = "";
        Intent intent = new Intent(android.content.Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = context.getPackageManager();
        // Resolves the home intent; a result in the system package android, as when no default
        // home app is chosen, is reported as empty.
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        if (resolveInfo != null && resolveInfo.activityInfo != null) {
            if (resolveInfo.activityInfo.packageName.equals("android")) {
                packageName = "";
            } else {
                Logger.d("ShortCutCreatProcess", "resolveInfo.activityInfo.packageName = " + resolveInfo.activityInfo.packageName);
                packageName = resolveInfo.activityInfo.packageName;
            }
        }
        return packageName;
    }
    

    /**
     * Fixed favorites URIs, parsed into LauncherSettings and tried after any provider found by
     * permission.
     */
    private static final String FAVOTITES_BASIC = "content://com.android.launcher.settings/favorites?notify=true";
    private static final String FAVOTITES_PLUS = "content://com.android.launcher2.settings/favorites?notify=true";

    /** 获取桌面上所有快捷方式的标题 */
    public static ArrayList<String> getFavoriteTitles(Context context) {
        // Sources are tried in order until one returns true, and every tried source adds to the
        // same list. Since collectFavoriteTitles returns true for any non-null cursor, an empty
        // but readable source ends the search with an empty list.
        boolean utd = false;
        String launcherAuthentication = findLauncherAuthority(context, LAUNCHER_READ_AUTHORITY);
        ArrayList<String> titles = new ArrayList<String>();
        utd = (launcherAuthentication != null) && collectFavoriteTitles(context, Uri.parse("content://" + launcherAuthentication + "/favorites?notify=true"), titles);
        if (!utd) {
            utd = collectFavoriteTitles(context, LauncherSettings.FAVORITE_BASIC_URI, titles);
            if (!utd) {
                utd = collectFavoriteTitles(context, LauncherSettings.FAVORITE_PLUS_URI, titles);
                if (!utd) {
                    collectFavoriteTitles(context, LauncherSettings.FAVORITE_FULL_URI, titles);
                }
            }
        }
        return titles;
    }

    private static boolean collectFavoriteTitles(Context context, Uri uri, ArrayList<String> titles) {
        try {
            // Reads each row's title column into titles, walking the cursor until it is past the
            // last row.
            Cursor cursor = context.getContentResolver().query(uri, new String[] { LauncherSettings.TITLE }, null, null, null);
            boolean isFail = false;
            if (null != cursor && cursor.moveToNext()) {
                do {
                    if (cursor.isAfterLast())
                        break;

                    titles.add(cursor.getString(cursor.getColumnIndex(LauncherSettings.TITLE)));
                    cursor.moveToNext();
                } while (true);
                isFail = true;
            }
            // The result depends only on whether a cursor came back: any cursor, empty or not,
            // gives true and is closed; null gives false, as does an exception, though titles
            // added before it stay in the list.
            if (cursor == null) {
                isFail = false;
            } else {
                cursor.close();
                isFail = true;
            }

            return isFail;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Holds the favorites column name and the fixed URIs; the static block parses the outer
     * class's constant strings, whose position in the file does not change their values.
     */
    public static final class LauncherSettings {
        public LauncherSettings() {
        }

        public static final Uri FAVORITE_FULL_URI;
        public static final Uri FAVORITE_BASIC_URI;
        public static final Uri FAVORITE_PLUS_URI;
        public static final String TITLE = "title";

        static {
            FAVORITE_FULL_URI = Uri.parse(FAVOTITES_FULL);
            FAVORITE_BASIC_URI = Uri.parse(FAVOTITES_BASIC);
            FAVORITE_PLUS_URI = Uri.parse(FAVOTITES_PLUS);
        }

    }

    /**
     * Launcher3 favorites URI, the last fixed source tried by existsInLauncher,
     * hasLauncherFavorites and getFavoriteTitles.
     */
    private static final String FAVOTITES_FULL = "content://com.android.launcher3.settings/favorites?notify=true";

}
