/*
 * Process-wide in-memory store of the uninstall list, created lazily with double-checked locking
 * on a volatile field. AppListRepository replaces it wholesale and reads copies of it, while
 * addApp and removeApp change single entries. While it is empty, refreshAppList does a full
 * reload.
 */
package com.tencent.belnonor.apps.uninstall;

import app.AppContext;
import app.util4.CollectionUtils;
import com.tencent.belnonor.apps.newsv2.ui.servicenews.PackageSizeUtils;
import com.tencent.belnonor.common.software.AppEntry;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UninstallAppCache {
    private static volatile UninstallAppCache instance;

    private CopyOnWriteArrayList<AppEntry> appList = new CopyOnWriteArrayList<>();

    public static UninstallAppCache getInstance() {
        if (null == instance) {
            synchronized (UninstallAppCache.class) {
                if (null == instance) {
                    instance = new UninstallAppCache();
                }
            }
        }
        return instance;
    }

    /**
     * The returned ArrayList is new but holds the same AppEntry objects, so clearing selection
     * here also resets entries any other holder shares.
     */
    public List<AppEntry> getAppList() {
        if (!CollectionUtils.isCollectionEmpty(appList)) {
            for (AppEntry appEntry : appList) {
                appEntry.setSelected(false);
            }
        }
        return new ArrayList<>(appList);
    }

    public synchronized void removeApp(String packageName) {
        if (CollectionUtils.isCollectionEmpty(appList)) return;
        // Iterating a CopyOnWriteArrayList walks a snapshot, so removing inside the loop does not
        // throw, and every matching entry is removed.
        for (AppEntry appEntry : appList) {
            if (appEntry != null && !StringUtil.isBlank(appEntry.getLabel()) && appEntry.getLabel().equals(packageName)) {
                appList.remove(appEntry);
            }
        }
    }

    public synchronized void addApp(String packageName) {
        final AppEntry entry = new LocalAppScanner(AppContext.context).getAppInfoByPackage(packageName);
        // The entry is added only after its size arrives, outside this method's lock, and only
        // when the cache already has entries, so an empty cache stays empty.
        PackageSizeUtils.getPackageSize(AppContext.context, packageName, new PackageSizeUtils.PackageSizeCallback() {
            @Override
            public void onPackageSize(long size, String pkgName) {
                if (entry != null && !CollectionUtils.isCollectionEmpty(appList)) {
                    entry.setCacheSize(size);
                    appList.add(entry);
                }
            }
        });
    }

    public synchronized void setAppList(List<AppEntry> data) {
        // Copies the list but not its entries, so later changes to the caller's list do not affect
        // the cache.
        this.appList = new CopyOnWriteArrayList<>(data);
    }
}
