/*
 * Measures the storage used by installed packages by calling PackageManager.getPackageSizeInfo
 * through reflection and adding each package's cache, data and code sizes. The stats arrive
 * asynchronously through IPackageStatsObserver callbacks, so results are delivered through
 * callbacks: once per package, or once as a total after every package has answered or failed. A
 * reflective failure is printed. For a single package no callback follows. For a list, the failure
 * counts as an answer, so the total still arrives.
 */
package com.tencent.belnonor.apps.newsv2.ui.servicenews;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class PackageSizeUtils {

    public interface TotalSizeCallback {
        void onTotalSize(long size);
    }
    
    public interface PackageSizeCallback {
        void onPackageSize(long size, String pkgName);
    }

    public static AtomicLong getPackageSize(Context context, String pkgName, PackageSizeCallback callback) {
        PackageManager pm = context.getPackageManager();
        // This may still hold 0 when returned, because it is filled only when the observer fires.
        AtomicLong mAppSizeL = new AtomicLong(0);
        try {
            Class<?> cls           = Class.forName(PackageManager.class.getName());
            Method   method        = cls.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(pm, pkgName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean b) throws RemoteException {
                    mAppSizeL.set(stats.cacheSize + stats.dataSize + stats.codeSize);
                    // The size is passed together with the package name, so one callback can serve
                    // several calls.
                    callback.onPackageSize(mAppSizeL.get(), pkgName);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mAppSizeL;
    }

    public static void getPackagesSize(Context context, ArrayList<String> pkgList, TotalSizeCallback callback) {
        // Works on a copy, so later changes to pkgList do not alter the loop or the number of
        // answers expected.
        ArrayList<String> clone = (ArrayList<String>) pkgList.clone();
        AtomicLong mAppSizeL = new AtomicLong(0);
        // Counts the packages still to answer. Whichever answer or failure brings it to 0 reports
        // the total; with 3 packages, the third decrement does it.
        AtomicInteger mAppListSize = new AtomicInteger(clone.size());
        // nothing to count: report the total at once, the loop below would never do it
        if (clone.isEmpty()) {
            if (callback != null) {
                callback.onTotalSize(mAppSizeL.get());
            }
            return;
        }
        PackageManager pm = context.getPackageManager();
        for(String p: clone){
            try {
                Class<?> cls           = Class.forName(PackageManager.class.getName());
                Method   method        = cls.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                method.invoke(pm, p, new IPackageStatsObserver.Stub() {
                    @Override
                    public void onGetStatsCompleted(PackageStats stats, boolean b) throws RemoteException {
                        // Atomic types let answers arriving on different threads add and count
                        // down without a lock.
                        mAppSizeL.addAndGet(stats.cacheSize + stats.dataSize + stats.codeSize);
                        if(mAppListSize.decrementAndGet() == 0 && callback != null){
                            callback.onTotalSize(mAppSizeL.get());
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A failed lookup counts as an answer of size 0, so the total still arrives even
                // when every call throws.
                if(mAppListSize.decrementAndGet() == 0 && callback != null){
                    callback.onTotalSize(mAppSizeL.get());
                }
            }
        }
    }

}
