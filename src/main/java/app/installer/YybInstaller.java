package app.installer;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.device.DeviceInfoFacade;
import app.report2.SoftUseUploadController;

/**
 *   通过应用宝安装
 */
public class YybInstaller extends InstallerBase {

    @Override
    public InstallResult startInstall(String appName, String packageName, int versionCode, String key, long fileSize) {

        // Counted for every request, before any attempt that might fail.
        SoftUseUploadController.reportCount(33913, false);

        InstallResult result = new InstallResult();

        try {
            FileLog.logInfo(TAG, "YYBInstaller 发起请求安装");
            // String values are URI-encoded; the numbers and timestamp are inserted as they are.
            Uri uri = Uri.parse("tmast://externalinstall?via=ANDROIDTBZS.YYB.ANZHUANG&pname="+Uri.encode(packageName)+"&versioncode="+versionCode+"&filesize="+fileSize+"&filepath="+Uri.encode(key)+"&appname="+Uri.encode(appName)+"&starttime="+System.currentTimeMillis());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is required because the activity is started from an application context
            // rather than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.context.startActivity(intent);
            // Success here only means the intent was delivered. The real outcome arrives later as
            // a reply or a timeout.
            result.mode = InstallMode.ASYNC;
            result.success = true;
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            SoftUseUploadController.reportCount(33915, false);
        }

        // Reached when startActivity throws, for example when no activity handles the scheme. A
        // SYNC failure makes the manager try the next installer at once.
        result.mode = InstallMode.SYNC;
        result.success = false;
        return result;
    }

    @Override
    public void onInstallLaunched(String appName, String packageName, int versionCode, String key, long fileSize) {
        SoftUseUploadController.reportCount(33914, false);
        FileLog.logInfo(TAG, "YYBInstaller 成功调起安装");
    }

    @Override
    public void onInstallComplete(String appName, String packageName, int versionCode, String key, long fileSize) {
        SoftUseUploadController.reportCount(33917, false);
        FileLog.logInfo(TAG, "YYBInstaller 安装成功");
    }

    @Override
    public void onRespTimeout(String appName, String packageName, int versionCode, String key, long fileSize) {
        SoftUseUploadController.reportCount(33916, false);
        System.out.println("YYB: timeout");
    }

    @Override
    public void onInstallCancelled(String appName, String packageName, int versionCode, String key, long fileSize) {
        FileLog.logInfo(TAG, "respTimeoutButSuccess");
        SoftUseUploadController.reportCount(33959, false);
    }

    /**
     * Called by the manager for a failure reply that arrives when another installer is current or
     * no record remains. The callback logs and reports it as a late failure.
     */
    @Override
    public void onInstallSuccess(String appName, String packageName, int versionCode, String key, long fileSize, String errorMessage, int errorCode) {
        FileLog.logInfo(TAG, "respTimeoutButFail:" + errorCode + ":" + errorMessage);
        SoftUseUploadController.reportCount(33972, false);
        this.reportFailure(appName, packageName, versionCode, key, fileSize, errorMessage, errorCode);
    }

    @Override
    public void onInstallFailed(String appName, String packageName, int versionCode, String key, long fileSize, String errorMessage, int errorCode) {
        FileLog.logInfo(TAG, "respTimeoutButFail:" + errorCode + ":" + errorMessage);
        SoftUseUploadController.reportCount(33915, false);
        this.reportFailure(appName, packageName, versionCode, key, fileSize, errorMessage, errorCode);
        System.out.println("YYB: fail:" + errorMessage);
    }


    /**
     * Reads the installed version of "com.tencent.android.qqdownloader". If the package is
     * missing, the lookup throws and the values stay 0 and "".
     */
    private void reportFailure(String appName, String packageName, int versionCode, String key, long fileSize, String errorMessage, int errorCode) {
        PackageManager mgr = AppContext.context.getPackageManager();
        int downloaderVersionCode = 0;
        String downloaderVersionName = "";
        try {
            PackageInfo info = mgr.getPackageInfo("com.tencent.android.qqdownloader", PackageManager.GET_ACTIVITIES);
            if (info != null) {
                downloaderVersionCode = info.versionCode;
                downloaderVersionName = info.versionName;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        SoftUseUploadController.reportStringParams(33928, false,
                String.valueOf(DeviceInfoFacade.getBuildNo()),
                "YYB",
                errorMessage,
                String.valueOf(errorCode),
                toNullString(downloaderVersionName),
                String.valueOf(downloaderVersionCode),
                toNullString(packageName),
                String.valueOf(versionCode));

    }

    /**
     * Returns the literal "NULL" for null, so no report field is null.
     */
    private static String toNullString(String str) {
        return str == null ? "NULL" : str;
    }
}
