/*
 * Builds the uninstall list of user-installed launchable apps and fills in sizes and per-app flags
 * in stages. loadAppList runs refreshAppList on a background thread. When UninstallAppCache is
 * empty, refreshAppList loads the apps and calls onPreload at once. It then adds sizes below
 * Android O and, once a guid arrives, recommendation data; each of these stages ends with onLoaded
 * and a cache write. reloadAppList ignores the cache, reloads, and on Android O and later with
 * usage access reads storage stats. Each entry's label field holds the package name, and the same
 * AppEntry objects are shared with the cache and the callback.
 */
package com.tencent.belnonor.apps.uninstall;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.Settings;

import executor.BackgroundExecutor;
import app.AppContext;
import app.recommend.request.RecommendApi;
import app.util4.CollectionUtils;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import com.tencent.belnonor.apps.newsv2.ui.servicenews.PackageSizeUtils;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.common.software.AppEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 卸载列表软件数据
 */
public class AppListRepository {
    /**
     * Hands refreshAppList to the shared background executor, so the initial load and onPreload
     * run off the calling thread.
     */
    public void loadAppList(final AppListCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                refreshAppList(callback);
            }
        });
    }

    /**
     * Asks for one size per entry asynchronously; results can arrive in any order, so they are
     * gathered in a map keyed by the package name each callback reports. An empty list only logs
     * and calls no callback. If some package never reports, onLoaded is not fired from here.
     */
    private void fetchAppSizes(final List<AppEntry> mAppList, final AppListCallback callback) {
        if (CollectionUtils.isCollectionEmpty(mAppList)) {
            FileLog.logInfo("AppListDataRepository", "calculatePackageSize is empty");
            return;
        }
        final HashMap<String, Long> sizeMap = new HashMap<>();
        for (final AppEntry appEntry : mAppList) {
            PackageSizeUtils.getPackageSize(AppContext.context, appEntry.getLabel(), new PackageSizeUtils.PackageSizeCallback() {
                @Override
                public void onPackageSize(long size, String pkgName) {
                    appEntry.setCacheSize(size);
                    sizeMap.put(pkgName, size);
                    // Counts distinct package names, so a repeated report for one package cannot
                    // complete the list early. With three apps, the third distinct report copies
                    // every size from the map, fires onLoaded and caches the list.
                    if (sizeMap.size() == mAppList.size()) {
                        for (AppEntry appEntry : mAppList) {
                            appEntry.setCacheSize(sizeMap.get(appEntry.getLabel()));
                        }
                        callback.onLoaded(mAppList);
                        //后台缓存一份数据
                        UninstallAppCache.getInstance().setAppList(mAppList);
                    }
                }
            });
        }
    }

    /**
     * Sends all listed package names in one blocking request and copies each returned record's
     * downloadCount into the matching entry's flags. An empty list goes straight to onPreload. An
     * empty response only logs, so no onLoaded is sent.
     */
    public void loadStarRatings(final List<AppEntry> mAppList, String guid, final AppListCallback callback) {
        if (CollectionUtils.isCollectionEmpty(mAppList)) {
            callback.onPreload(mAppList);
            FileLog.logInfo("AppListDataRepository", "requestStars is empty");
            return;
        }
        List<DownloadItem> packageList = new ArrayList<>();
        for (AppEntry appEntry : mAppList) {
            DownloadItem downloadItem = new DownloadItem();
            downloadItem.packageName = appEntry.getLabel();
            packageList.add(downloadItem);
        }
        List<RcmAppInfo> rcmAppInfoList = RecommendApi.requestRecommend(packageList, guid);
        if (!CollectionUtils.isCollectionEmpty(rcmAppInfoList)) {
            HashMap<String, Integer> countMap = new HashMap<>();
            for (RcmAppInfo rcmAppInfo : rcmAppInfoList) {
                countMap.put(rcmAppInfo.packageName, rcmAppInfo.downloadCount);
            }
            for (AppEntry appEntry : mAppList) {
                Integer count = countMap.get(appEntry.getLabel());
                // Packages missing from the response keep their existing flags and system marker.
                if (count == null) {
                    continue;
                }
                // Counts of 1 or 2 set the system marker, which the adapter shows as a star; for
                // example 2 gives true, while 0 or 3 give false.
                int flags = count;
                appEntry.setFlags(flags);
                appEntry.setSystem(flags > 0 && flags <= 2);
            }
            callback.onLoaded(mAppList);
            //后台缓存一份数据
            UninstallAppCache.getInstance().setAppList(mAppList);
        } else {
            FileLog.logInfo("AppListDataRepository", "requestStars is empty");
        }
    }

    /**
     * With a cached list this calls only onPreload; otherwise it does a fresh load whose later
     * stages call onLoaded.
     */
    public void refreshAppList(final AppListCallback callback) {
        List<AppEntry> appList = UninstallAppCache.getInstance().getAppList();
        if (CollectionUtils.isCollectionEmpty(appList)) {
            final List<AppEntry> launchableApps = InstalledAppLoader.getLaunchableApps(AppContext.context);
            //fetch app names and icons first
            callback.onPreload(launchableApps);
            //fetch additional info:
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//当手机版本在Android O以下  直接拿缓存大小
                // Below Android O sizes come from PackageSizeUtils. From O onward this path leaves
                // sizes unset, and storage stats are read only by reloadAppList.
                fetchAppSizes(launchableApps, callback);
            }
            // The guid comes back asynchronously, so the recommendation request runs in its
            // callback and may finish before or after the size results.
            SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                @Override
                public void onGuid(String guid) {
                    //请求卸载数据评分是否是预装
                    loadStarRatings(launchableApps, guid, callback);
                }
            });
        } else {
            //如果缓存中存在数据  直接展示
            callback.onPreload(appList);
        }
    }

    /**
     * Storage sizes are applied and sent through onPreload synchronously first; the recommendation
     * flags follow later through loadStarRatings once the guid arrives.
     */
    public void reloadAppList(final AppListCallback callback) {
        final List<AppEntry> launchableApps = InstalledAppLoader.getLaunchableApps(AppContext.context);
        fetchStorageSizes(launchableApps, callback);
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String guid) {
                //请求卸载数据评分是否是预装
                loadStarRatings(launchableApps, guid, callback);
            }
        });
    }

    /**
     * 获取应用存储大小
     */
    private void fetchStorageSizes(List<AppEntry> appList, AppListCallback callback) {
        // Below Android O this method does nothing, not even a callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A lookup failure for one package, such as one removed between listing and lookup,
            // skips only that package's size.
            try {
                // 获取应用信息
                StorageStatsManager storageStatsManager = (StorageStatsManager) AppContext.context.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageManager storageManager = (StorageManager) AppContext.context.getSystemService(Context.STORAGE_SERVICE);
                PackageManager packageManager = AppContext.context.getPackageManager();
                // Without usage access no sizes are read and neither the cache nor the callback is
                // touched; openUsageAccessSettings lets the user grant it.
                if (hasUsageStatsPermission(AppContext.context.getPackageName())) {
                    for (AppEntry appEntry : appList) {
                        try {
                        ApplicationInfo appInfo = packageManager.getApplicationInfo(appEntry.getLabel(), PackageManager.GET_META_DATA);
                        // Only the default internal storage volume is queried.
                        UUID uuid = StorageManager.UUID_DEFAULT;
                        int uid = appInfo.uid;
                        if (storageStatsManager != null) {
                            StorageStats storageStats = storageStatsManager.queryStatsForUid(uuid, uid);
                            // App code, cache and data are added together; for example 40 MB app,
                            // 5 MB cache and 15 MB data give 60 MB, stored in the cacheSize field.
                            long sizeByte = storageStats.getAppBytes() + storageStats.getCacheBytes() + storageStats.getDataBytes();
                            appEntry.setCacheSize(sizeByte);
                        }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The cache is written before onPreload, so a later refreshAppList can serve
                    // these sizes without reloading.
                    UninstallAppCache.getInstance().setAppList(appList);
                    callback.onPreload(appList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the usage-stats app op for the given package name, using this app's own uid.
     */
    public boolean hasUsageStatsPermission(String packageName) {
        AppOpsManager appOps = null;// 新建appOps对象
        boolean ok = false;
        ApplicationInfo applicationInfo = null;//新建appinfo 对象
        try {
            applicationInfo = AppContext.context.
                    getPackageManager().getApplicationInfo(AppContext.context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // mode starts at 0, the value of AppOpsManager.MODE_ALLOWED, so the method returns true
        // when the AppOps service is unavailable or the device is below KitKat.
        int mode = 0;
        // If this app's own info cannot be read, uid 0 is passed to checkOp.
        int uid = (applicationInfo != null) ? applicationInfo.uid : 0;//获取uid
        appOps = (AppOpsManager) AppContext.context.getSystemService(Context.APP_OPS_SERVICE); //获取appOPS对象的实例
        if (appOps != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //版本不低于4.4时使用checkOp进行判断
            mode = appOps.checkOp(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, packageName);
        }
        ok = mode == AppOpsManager.MODE_ALLOWED;
        return ok;//返回权限判断结果
    }

    /**
     * Opens the system usage-access settings screen for a result only on Android O and later, the
     * same versions where fetchStorageSizes checks this permission.
     */
    public void openUsageAccessSettings(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 288);
    }

    /**
     * onPreload receives the list as soon as entries or cached data are ready. onLoaded receives
     * the same list after sizes or recommendation flags are filled in, and below Android O it can
     * be called twice for one load.
     */
    interface AppListCallback {
        void onPreload(List<AppEntry> appList);

        void onLoaded(List<AppEntry> appList);
    }
}
