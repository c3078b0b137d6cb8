package com.tencent.belnonor;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The phone's usage statistics where Robolectric's differ: they answer an app only while it holds
 * usage access, as Android checks it (the app's GET_USAGE_STATS op allowed, or left at its default
 * with PACKAGE_USAGE_STATS granted); otherwise the list is empty. Robolectric answers every app.
 */
@Implements(UsageStatsManager.class)
public class ShadowPhoneUsageStats extends ShadowUsageStatsManager {

    @Implementation
    @Override
    protected List<UsageStats> queryUsageStats(int intervalType, long beginTime, long endTime) {
        Context app = RuntimeEnvironment.getApplication();
        int mode = app.getSystemService(AppOpsManager.class).unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName());
        boolean access = mode == AppOpsManager.MODE_DEFAULT
                ? app.checkSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED
                : mode == AppOpsManager.MODE_ALLOWED;
        if (!access) {
            return Collections.<UsageStats>emptyList();
        }
        // Thread-safe, as the system service is: the test adds usage (AppHost.used) while the app's
        // monitor thread queries.
        synchronized (this) {
            return super.queryUsageStats(intervalType, beginTime, endTime);
        }
    }
}
