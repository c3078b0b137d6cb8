/*
 * Chooses the auto-install strategy for this device and builds a new instance on each call. When
 * OppoBackupHelper.isOppoChannelRecent() is true, the no-op strategy is returned before any other
 * check.
 */
package com.tencent.belnonor.apps.obterel.notification.autoinstallstrategy;

import com.tencent.belnonor.apps.accessibilityclick.install.strategy.oppo.OppoBackupHelper;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import com.tencent.belnonor.common.galrodor.business.vivoinstaller.VivoInstallerUtil;

/**
 * 自动安装策略工厂类
 */
public class AutoInstallStrategyFactory {

    /**
     * 创建自动安装策略
     *
     * @return 自动安装策略
     */
    public static AutoInstallStrategy create() {
        if (OppoBackupHelper.isOppoChannelRecent()) {
            return new NoopAutoInstallStrategy();
        }
        if ("vivo".equalsIgnoreCase(PlatformInfo.getManufacturer())) {
            int mode = VivoInstallerUtil.getInstallState();
            // This switch runs only on vivo devices, where the manufacturer is compared ignoring
            // case. Install state 0 gives the grid strategy, 1 the silent one and 2 the log-only
            // one. Any other state falls through to the default strategy.
            switch (mode) {
                case 0:
                    return new GridAutoInstallStrategy();
                case 1:
                    return new SilentAutoInstallStrategy();
                case 2:
                    return new LogOnlyAutoInstallStrategy();
                default:
                    break;
            }
        }
        return new DefaultAutoInstallStrategy();
    }

}
