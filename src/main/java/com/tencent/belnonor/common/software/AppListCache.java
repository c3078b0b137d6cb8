/*
 * Keeps a process-wide, in-memory cache of installed-app records: two split lists, a separate
 * host-app entry and an optional flat list of all apps. setInstalledApps and setAllApps fill the
 * cache from a scan. The getters fill in missing icons and names through a LocalAppScanner, then
 * return fresh copies, so callers never hold the cached objects. The update, refresh and remove
 * methods patch single entries in place. clear drops the lists, so the getters return null until
 * the cache is filled again.
 */
package com.tencent.belnonor.common.software;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import app.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

/**
 * 应用列表缓存
 */
public class AppListCache {

    /**
     * 单例
     */
    private static volatile AppListCache instance = null;

    /**
     * 系统应用列表
     */
    private List<LocalAppInfo> systemApps = null;

    /**
     * 用户应用列表
     */
    private List<LocalAppInfo> userApps = null;

    /**
     * Flat copy of the list given to setAllApps. It is kept apart from the split lists and is not
     * touched by the update, refresh or remove methods; only clear resets it.
     */
    private List<LocalAppInfo> allApps = null;

    /**
     * 宿主
     */
    private LocalAppInfo selfApp;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private AppListCache() {

    }

    /**
     * 得到单例对象
     *
     * @return 单例
     */
    public static AppListCache getInstance() {
        // Double-checked locking. The volatile field lets the unlocked first check see a fully
        // built instance. The second check inside the lock stops two threads that both saw null
        // from each creating one.
        if (instance == null) {
            synchronized (AppListCache.class) {
                if (instance == null) {
                    instance = new AppListCache();
                }
            }
        }
        return instance;
    }

    /**
     * 从缓存中获取所有应用列表
     *
     * @param isSystem 是否包括系统应用
     * @param isHost 是否包括宿主
     * @return 应用列表
     */
    public List<LocalAppInfo> getAppList(boolean isSystem, boolean isHost, boolean isLazy, boolean getIcon, LocalAppScanner appScanner) {
        // Returns null whenever a needed list has not been filled. sysList is already a private
        // copy, so appending the user apps and the host entry never changes the cache. With
        // isSystem true the result is the systemApps copies, then the userApps copies, then the
        // host entry if isHost is set.
        if (isSystem) {

            List<LocalAppInfo> sysList = getSystemApps(isLazy, getIcon, appScanner);
            List<LocalAppInfo> userList = getUserApps(isLazy, getIcon, appScanner);
            if (sysList == null || userList == null) {
                return null;
            }
            sysList.addAll(userList);
            if (isHost) {
                LocalAppInfo hostApp = getSelfApp(getIcon, appScanner);
                // When the cache has no host entry, one is built from the scanner using the
                // running package name and stored in selfApp under the instance lock, so later
                // calls find it. selfApp is overwritten with whatever buildLocalAppInfo returns,
                // and the caller gets a copy rather than the stored object.
                if (hostApp == null) {
                    ApplicationInfo appInfo = appScanner
                            .getApplicationInfo(AppContext.context.getPackageName());
                    if (appInfo != null) {
                        synchronized (this) {
                            selfApp = appScanner.buildLocalAppInfo(appInfo);
                            if (selfApp != null) {
                                hostApp = new LocalAppInfo();
                                hostApp.copyFrom(selfApp);
                            }
                        }
                    }
                }
                if (hostApp != null) {
                    sysList.add(hostApp);
                }
            }
            return sysList;
        } else {
            List<LocalAppInfo> userList = getUserApps(isLazy, getIcon, appScanner);
            if (userList == null) {
                return null;
            }
            // Same host-entry handling as the isSystem branch, but the entry is appended after the
            // user apps only.
            if (isHost) {
                LocalAppInfo hostApp = getSelfApp(getIcon, appScanner);

                if (hostApp == null) { // 缓存无此数据
                    ApplicationInfo appInfo = appScanner
                            .getApplicationInfo(AppContext.context
                                    .getPackageName());
                    if (appInfo != null) {
                        synchronized (this) {
                            selfApp = appScanner.buildLocalAppInfo(appInfo);
                            if (selfApp != null) {
                                hostApp = new LocalAppInfo();
                                hostApp.copyFrom(selfApp);
                            }
                        }
                    }
                }
                if (hostApp != null) {
                    userList.add(hostApp);
                }
            }
            return userList;
        }
    }

    /**
     * 设置应用列表到缓存
     *
     * @param list 应用信息列表
     */
    public synchronized void setInstalledApps(List<LocalAppInfo> list) {
        // A null or empty list leaves the previous cache as it is instead of emptying it.
        if (list == null || list.size() <= 0) {
            return;
        }
        //systemApps用来存储将要扫描出的系统应用
        if (systemApps == null) {
            // The lists are created once and reused across refills until clear sets them to null.
            systemApps = Collections
                    .synchronizedList(new ArrayList<LocalAppInfo>());
        }
        systemApps.clear();
        //userApps存储将要扫描出的用户应用
        if (userApps == null) {
            userApps = Collections.synchronizedList(new ArrayList<LocalAppInfo>());
        }
        userApps.clear();
        String hostPackageName = AppContext.context.getPackageName();
        // Each non-null entry is copied, so later changes to the caller's list do not reach the
        // cache; null entries are skipped.
        for (LocalAppInfo info : list) {
            LocalAppInfo localAppInfo = new LocalAppInfo();
            if (info != null) {
                localAppInfo.copyFrom(info);
                // The host package goes only into selfApp, never into either list. If the host is
                // missing from the given list, the previous selfApp stays.
                if (hostPackageName.equals(localAppInfo.getPackageName())) {
                    selfApp = localAppInfo;
                } else {
                    // The onSdCard flag picks the list: true sends the copy to systemApps, false
                    // to userApps. refreshAppInfo sets this flag from ApplicationInfo.FLAG_SYSTEM.
                    if (info.getOnSdCard()) {
                        //系统应用存储到系统应用列表中
                        systemApps.add(localAppInfo);
                    } else {//用户应用
                        userApps.add(localAppInfo);
                    }
                }
            }
        }
    }

    /**
     * Replaces allApps with copies of the non-null entries. The list must not be null, and unlike
     * setInstalledApps an empty list does empty this cache.
     */
    public synchronized void setAllApps(List<LocalAppInfo> list) {

        if (allApps == null) {
            allApps = Collections.synchronizedList(new ArrayList<LocalAppInfo>());
        }
        allApps.clear();

        for (LocalAppInfo info : list) {
            LocalAppInfo localAppInfo = new LocalAppInfo();
            if (info != null) {
                localAppInfo.copyFrom(info);
                allApps.add(localAppInfo);
            }
        }
    }

    /**
     * 从缓存中获取用户应用数据
     *
     * @param isLazy   是否延时加载
     * @param getIcon  是否获取图标
     * @param scanner  应用扫描器
     * @return 用户应用列表
     */
    public synchronized List<LocalAppInfo> getUserApps(boolean isLazy, boolean getIcon, LocalAppScanner scanner) {
        // Null means no cache has been filled yet, and getAppList passes it on as null.
        if (userApps == null) {
            return null;
        }
        // Icons are fetched only for entries still lacking one and are stored in the cached entry,
        // so later calls skip entries that already have an icon.
        if (getIcon) {
            for (LocalAppInfo info : userApps) {
                if (info != null && info.getIcon() == null) {
                    info.setIcon(scanner
                            .getAppIcon(info.getPackageName()));
                }
            }
        }
        // Lazy mode completes entries whose name is empty: the name from the app label, the apk
        // path from publicSourceDir, and the size in KB from the apk file length (2,560,000 bytes
        // gives 2500). Packages for which the scanner returns no ApplicationInfo keep their empty
        // fields.
        if (isLazy) {
            for (LocalAppInfo info : userApps) {
                if (info != null && TextUtils.isEmpty(info.getAppName())) {
                    ApplicationInfo appInfo = scanner.getApplicationInfo(info
                            .getPackageName());
                    if (appInfo != null) {
                        info.setAppName(scanner.getAppLabel(info
                                .getPackageName()));
                        info.setApkPath(appInfo.publicSourceDir);
                        info.setSize(new File(appInfo.publicSourceDir).length() / 1024);
                    }
                }
            }
        }
        // Copies are returned so callers may change or extend the list without touching the cache.
        List<LocalAppInfo> tmpList = new ArrayList<LocalAppInfo>();
        for (LocalAppInfo info : userApps) {
            LocalAppInfo tmp = new LocalAppInfo();
            if (info != null) {
                tmp.copyFrom(info);
                tmpList.add(tmp);
            }
        }
        return tmpList;
    }

    /**
     * 从缓存中获取宿主应用
     *
     * @return 宿主应用
     */
    public synchronized LocalAppInfo getSelfApp(boolean iscon, LocalAppScanner scanner) {
        // Unlike the list getters, this has no lazy-name step; iscon only controls whether a
        // missing icon is loaded into the cached entry.
        if (selfApp == null) {
            return null;
        }
        if (iscon && selfApp.getIcon() == null) {
            selfApp.setIcon(scanner.getAppIcon(selfApp.getPackageName()));
        }
        LocalAppInfo newHostApp = new LocalAppInfo();
        newHostApp.copyFrom(selfApp);
        return newHostApp;
    }

    /**
     * 从缓存中获取数据
     *
     * @param isLazy  是否延时加载
     * @param getIcon 获取图标
     * @param scanner 应用扫描器
     * @return 系统应用列表
     */
    public synchronized List<LocalAppInfo> getSystemApps(boolean isLazy, boolean getIcon, LocalAppScanner scanner) {
        /**
         * 没有可用缓存，返回null
         */
        if (systemApps == null) {
            return null;
        }
        if (getIcon) {
            for (LocalAppInfo info : systemApps) {
                if (info != null && info.getIcon() == null) {
                    info.setIcon(scanner.getAppIcon(info.getPackageName()));
                }
            }
        }
        // Lazy mode here fills in only the name; apk path and size are left as they are, unlike in
        // getUserApps.
        if (isLazy) {
            for (LocalAppInfo info : systemApps) {
                if (info != null && TextUtils.isEmpty(info.getAppName())) {
                    if (scanner.getApplicationInfo(info.getPackageName()) != null) {
                        info.setAppName(scanner.getAppLabel(info
                                .getPackageName()));
                    }
                }
            }
        }
        List<LocalAppInfo> tmpList = new ArrayList<LocalAppInfo>();
        for (LocalAppInfo info : systemApps) {
            LocalAppInfo tmp = new LocalAppInfo();
            if (info != null) {
                tmp.copyFrom(info);
                tmpList.add(tmp);
            }
        }
        return tmpList;
    }

    /**
     * Returns copies of allApps with no icon or name completion, or null if setAllApps has not run
     * since the last clear.
     */
    public synchronized List<LocalAppInfo> getAllApps() {
        if (allApps == null) {
            return null;
        }
        List<LocalAppInfo> tmpList = new ArrayList<LocalAppInfo>();
        for (LocalAppInfo info : allApps) {
            LocalAppInfo tmp = new LocalAppInfo();
            if (info != null) {
                tmp.copyFrom(info);
                tmpList.add(tmp);
            }

        }
        return tmpList;
    }

    /**
     * 只更新用户应用
     *
     * @param info
     */
    public synchronized void updateUserApp(LocalAppInfo info) {
        // Does nothing before setInstalledApps has created the list.
        if (userApps == null || info == null) {
            return;
        }
        LocalAppInfo newInfo = new LocalAppInfo();
        newInfo.copyFrom(info);
        // Removal finds the old entry through LocalAppInfo.equals. The copy is then appended, so
        // an updated app moves to the end of the list, and an app with no match is simply added.
        userApps.remove(newInfo);
        userApps.add(newInfo);
    }

    /**
     * Re-reads the package through a new scanner and files the entry in the list chosen by
     * ApplicationInfo.FLAG_SYSTEM. It also writes that result into the caller's info as its
     * onSdCard flag. Nothing happens if either list is unfilled or the scanner returns no
     * ApplicationInfo for the package.
     */
    public synchronized void refreshAppInfo(LocalAppInfo info) {
        if (info == null){
            return;
        }
        if (systemApps == null || userApps == null) {
            return;
        }
        ApplicationInfo appInfo = new LocalAppScanner(AppContext.context).getApplicationInfo(info.getPackageName());
        if (appInfo != null) {
            boolean onSdCard = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            info.setOnSdCard(onSdCard);
            if (onSdCard) {
                updateSystemApp(info);
            } else {
                updateUserApp(info);
            }
        }
    }

    /**
     * 只更新系统应用
     *
     * @param info
     */
    public synchronized void updateSystemApp(LocalAppInfo info) {
        // Mirror of updateUserApp for systemApps, with the same equals-based replace-and-append.
        if (systemApps == null || info == null) {
            return;
        }
        LocalAppInfo newInfo = new LocalAppInfo();
        newInfo.copyFrom(info);
        systemApps.remove(newInfo);
        systemApps.add(newInfo);
    }

    /**
     * 更新应用信息
     *
     * @param appInfo 本地应用
     */
    public synchronized void updateAppInfo(LocalAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        // Only the signature and uid are copied, onto the first cached entry with the same package
        // name, searching userApps before systemApps. All other fields of the cached entry are
        // kept.
        boolean isUpdate = false;
        if (userApps != null) {
            Iterator<LocalAppInfo> iter = userApps.iterator();
            while (iter.hasNext()) {
                LocalAppInfo tapp = iter.next();
                if (tapp != null
                        && tapp.getPackageName().equals(appInfo.getPackageName())) {
                    tapp.setSignature(appInfo.getSignature());
                    tapp.setUid(appInfo.getUid());
                    isUpdate = true;
                    break;
                }
            }
        }
        if (!isUpdate) {
            if (systemApps != null) {
                Iterator<LocalAppInfo> iter = systemApps.iterator();
                while (iter.hasNext()) {
                    LocalAppInfo tapp = iter.next();
                    if (tapp != null
                            && tapp.getPackageName().equals(appInfo.getPackageName())) {
                        tapp.setSignature(appInfo.getSignature());
                        tapp.setUid(appInfo.getUid());
                        isUpdate = true;
                        break;
                    }
                }
            }
        }

        // If neither list holds the package and it is the host package, the whole record is copied
        // into selfApp, creating it if needed. Any other unmatched package is ignored.
        if (!isUpdate) {
            if (AppContext.context.getPackageName().equals(
                    appInfo.getPackageName())) {
                if (selfApp == null) {
                    selfApp = new LocalAppInfo();
                    selfApp.copyFrom(appInfo);
                } else {
                    selfApp.copyFrom(appInfo);
                }
            }
        }
    }

    /**
     * 清除缓存
     *
     * @param info 应用信息
     */
    public synchronized void removeApp(LocalAppInfo info) {
        // Removes by LocalAppInfo.equals from both lists; selfApp and allApps keep their entries.
        if (systemApps != null) {
            systemApps.remove(info);
        }
        if (userApps != null) {
            userApps.remove(info);
        }
    }

    /**
     * 清除缓存数据
     */
    public synchronized void clear() {
        // The lists are set to null, not just emptied, so the getters return null until a new
        // setInstalledApps or setAllApps call. selfApp is kept.
        if (systemApps != null) {
            systemApps.clear();
            systemApps = null;
        }
        if (userApps != null) {
            userApps.clear();
            userApps = null;
        }
        if (allApps != null) {
            allApps.clear();
            allApps = null;
        }
    }
}
