/*
 * Two static permission checks: one passes three permission names to PermissionChecker in a single
 * call, the other defers usage-stats access to UsageStatsHelper.
 */
package app.permission2;

import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;

import app.defaults.UsageStatsHelper;

public class PermissionUtil2 {
    public static boolean hasAutoRunPermission() {
        return PermissionChecker.checkPermission("AUTO_RUN", "PROCESS_PROTECT", "USAGE_STATS");
    }

    public static boolean hasUsageStatsPermission() {
        return UsageStatsHelper.hasUsageStatsAccess();
    }
}
