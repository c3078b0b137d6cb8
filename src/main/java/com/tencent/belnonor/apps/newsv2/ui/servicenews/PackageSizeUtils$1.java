/*
 * Package stats observer that adds each report's cache, data and code sizes to a shared
 * AtomicLong, so one counter can sum several reports.
 */
package com.tencent.belnonor.apps.newsv2.ui.servicenews;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicLong;

final class PackageSizeUtils$1 extends IPackageStatsObserver.Stub {
    final /* synthetic */ AtomicLong val$mAppSizeL;

    PackageSizeUtils$1(AtomicLong appSize) {
        this.val$mAppSizeL = appSize;
    }

    @Override
    public void onGetStatsCompleted(PackageStats pStats, boolean isSuccess) throws RemoteException {
        // Adds the sum of the three sizes regardless of the isSuccess flag.
        this.val$mAppSizeL.addAndGet(pStats.cacheSize + pStats.dataSize + pStats.codeSize);
    }
}
