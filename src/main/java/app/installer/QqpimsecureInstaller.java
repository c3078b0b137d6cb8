package app.installer;

import android.content.Intent;

import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

/**
 * Installs through the phone security app ("com.tencent.qqpimsecure"): the APK view intent is sent
 * to that app alone. Its answer comes back later through ThirdInstallerManager (ASYNC).
 */
public class QqpimsecureInstaller extends InstallerBase {

    private static final String INSTALLER_PACKAGE = "com.tencent.qqpimsecure";

    /**
     * A missing file or an app that cannot take the intent gives a failed SYNC result, so the next
     * installer is tried.
     */
    @Override
    public InstallResult startInstall(String appName, String packageName, int versionCode, String key, long fileSize) {
        InstallResult result = new InstallResult();
        try {
            Intent intent = InstallCenter.buildInstallIntent(key);
            if (intent != null) {
                intent.setPackage(INSTALLER_PACKAGE);
                FileLog.logInfo(TAG, "install request: " + key);
                AppContext.context.startActivity(intent);
                result.mode = InstallMode.ASYNC;
                result.success = true;
                return result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        result.mode = InstallMode.SYNC;
        result.success = false;
        return result;
    }

    @Override
    public void onInstallLaunched(String appName, String packageName, int versionCode, String key, long fileSize) {
        FileLog.logInfo(TAG, "install launched: " + key);
    }

    @Override
    public void onInstallComplete(String appName, String packageName, int versionCode, String key, long fileSize) {
        FileLog.logInfo(TAG, "install complete: " + key);
    }

    @Override
    public void onRespTimeout(String appName, String packageName, int versionCode, String key, long fileSize) {
        FileLog.logInfo(TAG, "install response timeout: " + key);
    }

    @Override
    public void onInstallCancelled(String appName, String packageName, int versionCode, String key, long fileSize) {
        FileLog.logInfo(TAG, "respTimeoutButSuccess: " + key);
    }

    @Override
    public void onInstallSuccess(String appName, String packageName, int versionCode, String key, long fileSize, String errorMessage, int errorCode) {
        FileLog.logInfo(TAG, "respTimeoutButFail:" + errorCode + ":" + errorMessage);
    }

    @Override
    public void onInstallFailed(String appName, String packageName, int versionCode, String key, long fileSize, String errorMessage, int errorCode) {
        FileLog.logInfo(TAG, "install failed:" + errorCode + ":" + errorMessage);
    }
}
