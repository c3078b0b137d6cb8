/*
 * Backs up installed apps by copying each app's APK into workDir/software as <package name>.apk.
 * backupSoftware rejects an empty list, runs the copy loop, and reports state 0, 2 or 1 for empty
 * input, cancelled and finished. Progress goes to the backup observer with type -1, as successful
 * copies over the app count, and each app name is sent before its copy starts.
 */
package app.backup2;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalBackupObserver;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.FileUtils;
import app.report2.SoftUseUploadController;

import java.io.File;
import java.util.List;

/**
 * 软件备份操作类 <br>
 */
public class SoftwareBackupOperator extends LocalSyncBaseOperator {

    public SoftwareBackupOperator(ILocalBackupObserver observer) {
        backupObserver = observer;
    }

    @Override
    public int backupSoftware(List<LocalAppInfo> appInfos) {
        // Resets the progress display to 0 of 0 before any check.
        reportProgress(0, 0);
        if (appInfos == null || appInfos.size() == 0) {
            setSoftwareBackupState(0);
            return -1;
        }

        int result = copyApksToSdCard(appInfos);
        if (result == -2) {
            setSoftwareBackupState(2);
            return -2;
        }
        // Success returns how many copies worked, which may be 0 if every copy failed.
        setSoftwareBackupState(1);
        return result;
    }

    private void setSoftwareBackupState(int result) {
        SoftUseUploadController.reportPair(30011, result);
        SoftUseUploadController.reportCount(30184, false);
        SoftUseUploadController.reportCount(30143, false);
    }

    private void reportProgress(int progress, int max) {
        backupObserver.onBackupProgressChange(-1, progress, max);
    }

    private int copyApksToSdCard(List<LocalAppInfo> appList) {
        int count = 0;
        FileLog.logInfo("SoftwareBackupOperator", "copyApk2SDCard begin");
        int mapSize = appList.size();
        // Target folder. File names come from package names, so two entries with the same package
        // write to the same file.
        File dir = new File(workDir + "/software");
        if (dir.exists() || !dir.isDirectory()) {
            dir.mkdir();
        }
        // 遍历所有的包
        for (int i = 0; i < mapSize; i++) {
            // 备份文件名采用包名.apk
            LocalAppInfo item = appList.get(i);
            String originPath = item.getApkPath();
            String appName = item.getAppName();
            String packageName = item.getPackageName();
            // 实时显示进度条
            backupObserver.onBackupSoftware(appName);
            // Only a successful copy raises count.
            boolean copyResult = FileUtils.copyFile(originPath, workDir + "/software/" + packageName + ".apk");
            if (copyResult) {
                count++;
            }
            // 检查任务是否已取消
            if (cancelled) {
                // Cancel is checked after each copy, so the current APK is finished first.
                return -2;
            }
            // Progress is successful copies over total apps, so with 10 apps and 2 failed copies
            // it ends at 8 of 10.
            reportProgress(count, mapSize);
        }
        FileLog.logInfo("SoftwareBackupOperator", "copyApk2SDCard end");
        return count;
    }

}
