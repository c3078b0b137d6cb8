/*
 * Runs launch-time work off the calling thread. scheduleStartupTasks writes one preference
 * synchronously and then queues runStartupTasks on BackgroundExecutor. There the steps run in
 * order: first-run timestamp, usage reporting, version saving, permission upload, a version-based
 * settings migration, the update check, a map-file rename and the uninstall daemon start.
 * compareVersions and versionPart turn dotted version strings into numeric parts for the migration
 * branch.
 */
package app.ui.util;

import account.AccountApiProvider;
import com.tencent.belnonor.permission.upload.PermissionUploadUtil;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.wscl.wslib.platform.FileLog;
import executor.BackgroundExecutor;
import prefs.SharedPrefsSettings;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import settings2.SettingFileManager;
import app.sync.pack.MapModel;
import app.version.VersionTracker;

/**
 * Runs the launch-time work on a background executor.
 */
public final class StartupTasks {

    public static void scheduleStartupTasks() {
        // Written on the caller's thread, so it is stored before any background step runs.
        SharedPrefsSettings.getInstance().putBoolean("KY_N_R_NV_W", false);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                runStartupTasks();
            }
        });
    }

    private static void runStartupTasks() {
        // Stored only while the value is missing or not positive, so later launches keep the first
        // timestamp, in whole seconds since the epoch.
        if (SharedPrefsSettings.getInstance().getInt("I_T", 0) <= 0) {
            SharedPrefsSettings.getInstance().putInt("I_T",
                    (int)(System.currentTimeMillis() / 1000));
        }

        SoftUseUploadController.reportCount(30001, false);
        ObteRelUsageReporter.clearObteRel();

        VersionTracker.saveCurrentVersion();

        PermissionUploadUtil.permissionStateUpload();

        // Version strings compare part by part as numbers, and the branches are exclusive. For
        // example, a last version of "4.2" is not below "4.1" but is below "4.3.780", so only
        // updateSettingFile runs.
        if (compareVersions(VersionTracker.getLastVersion(), "4.1") < 0) {
            FileLog.logInfo("SettingFileCheck", "compareTo(\"4.1\")");
            SettingFileManager.saveImeiToSettings();
        } else if (compareVersions(VersionTracker.getLastVersion(), "4.3.780") < 0) {
            FileLog.logInfo("SettingFileCheck", "compareTo(\"4.3.780\")");
            SettingFileManager.updateSettingFile();
        }

        BackgroundServiceClient.getInstance().requestCheckSoftUpdate2();

        new MapModel(AccountApiProvider.getAccount().getAccount()).renameMapFiles();

        BackgroundServiceClient.getInstance().startUninstallDaemon2(true);
    }

    /**
     * Returns a negative, zero or positive result. The shorter string is padded with zero parts,
     * so "4.1" and "4.1.0" compare equal. a and b must be non-null because split is called on
     * them.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * Reads only the leading digits of a part, so "780b" gives 780, while a missing or non-numeric
     * part gives 0.
     */
    private static int versionPart(String[] parts, int i) {
        int n = 0;
        if (i < parts.length) {
            String p = parts[i];
            for (int k = 0; k < p.length() && Character.isDigit(p.charAt(k)); k++) {
                n = n * 10 + (p.charAt(k) - '0');
            }
        }
        return n;
    }
}
