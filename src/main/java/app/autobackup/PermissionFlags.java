/*
 * Returns a bitmask of missing capabilities: 0x1 when the software lock is unsupported, 0x2 when
 * the AUTO_RUN/PROCESS_PROTECT check fails, and 0x4 when USAGE_STATS is not granted. Zero means
 * none of the three restrictions apply.
 */
package app.autobackup;

import com.tencent.belnonor.apps.softlock.logic.SoftwareLockLogic;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;

/**
 * 权限相关配置
 */

public class PermissionFlags {

    /**
     * 返回权限检测限制项目集合
     *
     * @return 权限问题下bit位标志
     */
    public static int getRestrictionFlags() {
        int flags = 0;

        // 不支持进程锁
        if (!SoftwareLockLogic.getInstance().isLockSupported()) {
            flags |= 0x1;
        }

        // 进程保护/后台管理权限
        if (!PermissionChecker.checkPermission("AUTO_RUN", "PROCESS_PROTECT")) {
            flags |= 0x2;
        }

        // 使用情况权限
        if (!PermissionChecker.checkPermission("USAGE_STATS")) {
            flags |= 0x4;
        }

        return flags;
    }
}
