/*
 * Measures a single package: it stores the package's cache, data and code sizes in a shared
 * AtomicLong. It then hands that total and the captured package name to the AppSizeCallback.
 */
package com.tencent.belnonor.apps.newsv2.ui.servicenews;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import java.util.concurrent.atomic.AtomicLong;

final class ApkSizeUtil$2 extends IPackageStatsObserver.Stub {
    
    final /* synthetic */ AtomicLong val$mAppSizeL;
    final /* synthetic */ ApkSizeUtil.AppSizeCallback val$callback;
    final /* synthetic */ String        val$pkgName;
    
    ApkSizeUtil$2( AtomicLong atomiclong, ApkSizeUtil.AppSizeCallback appsizecallback, String s ) {
        super();
        
        val$mAppSizeL = atomiclong;
        val$callback = appsizecallback;
        val$pkgName = s;
    }
    
    @Override
    public final void onGetStatsCompleted( PackageStats packagestats, boolean succeeded ) {
        // set replaces any earlier value, so the total is this package alone. For example, cache
        // 5, data 10 and code 20 give 35, which is reported with val$pkgName.
        val$mAppSizeL.set( packagestats.cacheSize + packagestats.dataSize + packagestats.codeSize );
        val$callback.onSizeGot( val$mAppSizeL.get(), val$pkgName );
    }
}
