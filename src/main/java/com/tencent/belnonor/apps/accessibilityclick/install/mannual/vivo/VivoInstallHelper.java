/*
 * Decides whether a manual install through the system Downloads screen can be used on a vivo
 * device. It maps the detector's installer type onto the INSTALLER constants, requires the
 * manufacturer to be vivo, and requires either the download-manager installer or a forced
 * manual-install setting. Whether the Downloads activity resolves is checked once and then cached.
 */
package com.tencent.belnonor.apps.accessibilityclick.install.mannual.vivo;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.tencent.belnonor.common.galrodor.business.vivoinstaller.VivoInstallerDetector;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.PackageUtils;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.List;

import bratetec.AppContextHolder;
import appenv.AppEnvironment;

public class VivoInstallHelper {
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.METHOD)
    public @interface INSTALLER {
        int SYSTEM_CUSTOM = 0;
        int FILE_MANAGER = 1;
        int DOWNLOAD_MANAGER = 2;
        int NONE = 3;
    }

    // Maps the configured installer type to an INSTALLER value.
    public static int getInstallerType() {
        // The detector's codes are remapped rather than passed through. For example, 3 becomes
        // SYSTEM_CUSTOM (0), 1 becomes DOWNLOAD_MANAGER (2), 0 becomes NONE (3), and any other
        // code becomes FILE_MANAGER (1).
        switch (VivoInstallerDetector.getInstallerType()) {
            case 3:
                return INSTALLER.SYSTEM_CUSTOM;
            case 1:
                return INSTALLER.DOWNLOAD_MANAGER;
            case 0:
                return INSTALLER.NONE;
            default:
                return INSTALLER.FILE_MANAGER;
        }
    }

    public static boolean isVivoManualInstallAvailable() {
        // The && chain short-circuits, so the package query in canJumpToDownloads runs only on a
        // vivo device whose installer type or forced setting allows it.
        return "vivo".equalsIgnoreCase(PlatformInfo.getManufacturer())
                && (getInstallerType() == INSTALLER.DOWNLOAD_MANAGER || AppEnvironment.isManualInstallForced())
                && canJumpToDownloads();
    }

    /**
     * The value is null until the first check and holds that check's result for the rest of the
     * process.
     */
    private static Boolean cachedCanJump;

    public static boolean canJumpToDownloads() {
        if (cachedCanJump == null) {
            long start = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.TrampolineActivity"));
            // MATCH_DEFAULT_ONLY limits the result to activities that would answer a plain
            // startActivity call, so an empty or null list means the jump cannot be made.
            List<ResolveInfo> list = PackageUtils.queryIntentActivities(AppContextHolder.context, intent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean canJump = list != null && list.size() > 0;
            // The elapsed milliseconds of the query are logged with its result.
            long cost = System.currentTimeMillis() - start;
            Logger.i(VivoInstallHelper.class.getSimpleName(), "canJump " + canJump + " " + cost);
            cachedCanJump = canJump;
            return canJump;
        }
        return cachedCanJump;
    }
}
