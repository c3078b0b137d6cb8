/*
 * Sums the sizes of a batch of packages into a shared AtomicLong and fires TotalSizeCallback once,
 * after the last observer in the batch completes. The shared AtomicInteger counts the pending
 * results and must start at the batch size.
 */
package com.tencent.belnonor.apps.newsv2.ui.servicenews;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

final class ApkSizeUtil$3 extends IPackageStatsObserver.Stub {
    
    final /* synthetic */ AtomicLong              val$mAppSizeL;
    final /* synthetic */ ApkSizeUtil.TotalSizeCallback val$callback;
    final /* synthetic */ AtomicInteger val$mAppListSize;
    
    ApkSizeUtil$3( AtomicLong atomiclong, AtomicInteger atomicinteger, ApkSizeUtil.TotalSizeCallback totalsizecallback ) {
        super();
        
        val$mAppSizeL = atomiclong;
        val$mAppListSize = atomicinteger;
        val$callback = totalsizecallback;
    }
    
    @Override
    public final void onGetStatsCompleted( PackageStats packagestats, boolean succeeded ) {
        val$mAppSizeL.addAndGet( packagestats.cacheSize + packagestats.dataSize
                + packagestats.codeSize );
        // For a batch of 3 with sizes 10, 20 and 30, the counter goes 3→2→1→0, so only the third
        // callback reports 60. If the counter starts at 0, it goes to -1 and nothing is reported.
        boolean ret = val$mAppListSize.decrementAndGet() == 0;
        if ( ret ) {
            val$callback.onTotalSize( val$mAppSizeL.get() );
        }
    }
}
