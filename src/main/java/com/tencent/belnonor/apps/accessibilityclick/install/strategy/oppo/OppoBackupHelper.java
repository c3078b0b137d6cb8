package com.tencent.belnonor.apps.accessibilityclick.install.strategy.oppo;

import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.AppContext;
import app.pridano.SoftwareUtils;

/**
 * Decides whether downloaded apps are installed through the OPPO Backup & Restore app instead of
 * the system installer: on OPPO phones that carry that app, the download center skips the
 * accessibility guide and the automatic install, and hands the finished APKs to
 * OppoAccessibilityInstallGuideActivity.
 */
public class OppoBackupHelper {

    /**
     * True on an OPPO phone whose Backup & Restore app is installed, under either of its package
     * names (com.coloros.backuprestore on ColorOS, com.oppo.backuprestore before it).
     */
    public static boolean isOppoChannelRecent() {
        if (!"oppo".equalsIgnoreCase(PlatformInfo.getManufacturer())) {
            return false;
        }
        return SoftwareUtils.isPackageInstalled(AppContext.context, "com.coloros.backuprestore")
                || SoftwareUtils.isPackageInstalled(AppContext.context, "com.oppo.backuprestore");
    }
}
