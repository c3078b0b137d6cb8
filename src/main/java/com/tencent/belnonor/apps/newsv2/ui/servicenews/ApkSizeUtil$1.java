/*
 * Adds one package's cache, data and code sizes into a shared AtomicLong, so several observers can
 * build up a running total.
 */
package com.tencent.belnonor.apps.newsv2.ui.servicenews;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import java.util.concurrent.atomic.AtomicLong;

final class ApkSizeUtil$1 extends IPackageStatsObserver.Stub {
    
    final /* synthetic */ AtomicLong val$mAppSizeL;
    
    ApkSizeUtil$1( AtomicLong atomiclong ) {
        super();
        
        val$mAppSizeL = atomiclong;
    }
    
    @Override
    public final void onGetStatsCompleted( PackageStats packagestats, boolean succeeded ) {
        // It adds rather than sets, so concurrent results sum up; no completion is signalled here.
        val$mAppSizeL.addAndGet( packagestats.cacheSize + packagestats.dataSize
                + packagestats.codeSize );
    }
}
