package app.installer;

import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

/**
 * The default installer ("com.tencent.belnonor"): hands the APK to the system package installer
 * through InstallCenter. ThirdInstallerManager falls back to it when no third-party installer is
 * left to try.
 */
public class BelnonorInstaller extends InstallerBase {

    /**
     * The system installer screen is started right away, so the result is final (SYNC).
     */
    @Override
    public InstallResult startInstall(String appName, String packageName, int versionCode, String key, long fileSize) {
        InstallResult result = new InstallResult();
        result.mode = InstallMode.SYNC;
        try {
            FileLog.logInfo(TAG, "default install: " + key);
            InstallCenter.installApk(AppContext.context, key);
            result.success = true;
        } catch (Throwable e) {
            e.printStackTrace();
            result.success = false;
        }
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
