package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

import app.report2.SoftUseUploadController;

/**
 * 检查快捷方式应用是否已安装，已安装则上报
 *
 */
public class CheckDoctorShortcutTask extends BgTaskBase {
    private static final String TAG = "CheckDoctorShortcutTask";

    /**
     * The package is looked up by this exact name.
     */
    public static final String SHORTCUT_PACKAGE_NAME = "com.tencent.belnonor.shortcut";

    public CheckDoctorShortcutTask(int why, Object param) {
        super(why, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "CheckDoctorShortcutTask run");
        LocalAppScanner scanner = new LocalAppScanner(AppContext.context);
        boolean isInstalled = scanner.isPackageInstalled(SHORTCUT_PACKAGE_NAME);
        // Reports only when the package is installed. No result is saved either way.
        if (isInstalled) {
            SoftUseUploadController.reportCount(30562, false);
        }
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
