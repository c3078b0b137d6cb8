package com.tencent.belnonor.apps.accessibilityclick.install.strategy.oppo;

import android.content.Context;
import android.os.Environment;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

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
     * Folder on the shared storage whose APKs the Backup & Restore app offers to restore (install).
     */
    private static final String ARCHIVE_DIR = "Backup" + File.separator + "App";

    /**
     * Package name -> path of its downloaded APK.
     */
    private final HashMap<String, String> installMap;

    public OppoBackupHelper(Context context, HashMap<String, String> installMap) {
        this.installMap = installMap;
    }

    /**
     * Copies every APK of installMap into the Backup & Restore app's archive folder as
     * "<package>.apk". True when at least one APK was given and all of them were copied.
     */
    public boolean handleArchives() {
        if (installMap == null || installMap.isEmpty()) {
            return false;
        }
        File archiveDir = new File(Environment.getExternalStorageDirectory(), ARCHIVE_DIR);
        if (!archiveDir.exists() && !archiveDir.mkdirs()) {
            FileLog.logError("OppoBackupHelper", "cannot create " + archiveDir.getPath());
            return false;
        }
        boolean allCopied = true;
        for (Map.Entry<String, String> entry : installMap.entrySet()) {
            String apkPath = entry.getValue();
            if (apkPath == null || !new File(apkPath).isFile()) {
                FileLog.logError("OppoBackupHelper", "apk missing for " + entry.getKey());
                allCopied = false;
                continue;
            }
            File target = new File(archiveDir, entry.getKey() + ".apk");
            if (!FileUtils.copyFile(apkPath, target.getPath())) {
                allCopied = false;
            }
        }
        return allCopied;
    }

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
