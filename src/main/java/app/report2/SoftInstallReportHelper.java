/*
 * Packages install-report data into a SoftInstallInfoEntity, wraps it in a
 * SoftInstallReportOperateTaskObject tagged ADD, UPDATE_INSTALLER or CHECK, and queues it with
 * BackgroundServiceClient through addSoftInstallUploadTask2. Every report method catches both
 * Exception and Throwable and logs to FileLog, so a failure while building or queuing never
 * reaches the caller. startInstallActivity is separate: it starts the PermissionAccessibility
 * service with the package name and file path of an install.
 */
package app.report2;

import android.content.Intent;
import android.os.Build;

import app.AppContext;
import app.util4.ServiceStarter;

import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftInstallInfoEntity;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.service.background.obj.SoftInstallReportOperateTaskObject;
import com.tencent.wscl.wslib.platform.FileLog;

public class SoftInstallReportHelper {
    /**
     * 上报软件安装入库流程开始
     */
    public static void reportInstallBegin(
            String appId,
            String appName,
            int versionCode,
            String versionName,
            DownloadScene downloadScene,
            int globalId,
            int gupgId,
            int downsrc,
            RcmReportItem.DisplayStyle dsp,
            ObterelEntryScene sboxType,
            String clickPos,
            String fromPkg,
            String installSoures,
            String pkgChannelId,
            String softData) {
        // A null dsp throws NullPointerException at toInt inside this try, so the report is
        // dropped and only an error line is logged.
        try {
            SoftInstallInfoEntity installInfoObj =
                    new SoftInstallInfoEntity(
                            appId,
                            appName,
                            versionCode,
                            versionName,
                            downloadScene,
                            globalId,
                            gupgId,
                            downsrc,
                            dsp.toInt(),
                            sboxType,
                            clickPos,
                            fromPkg,
                            installSoures,
                            pkgChannelId,
                            softData);
            // The ADD operation carries the fully built entity; the other report methods send
            // partially filled entities under their own operations.
            SoftInstallReportOperateTaskObject opObj =
                    new SoftInstallReportOperateTaskObject(
                            SoftInstallReportOperateTaskObject.SoftInstallReportOperation.ADD,
                            installInfoObj);
            BackgroundServiceClient.getInstance().addSoftInstallUploadTask2(opObj);
        } catch (Exception e) {
            FileLog.logError("SoftInstallReportHelper", "beginInstall() " + e.toString());
        } catch (Throwable e) {
            FileLog.logError("SoftInstallReportHelper", "beginInstall() " + e.toString());
        }
    }

    /**
     * 上报软件安装程序版本号
     */
    public static void reportInstallUpdate(String installerVer, String pkgChannelId) {
        try {
            // Only versionName and installSource are filled: the installer version rides in
            // versionName and the channel id in installSource, with every other field left as the
            // no-argument constructor sets it.
            SoftInstallInfoEntity installInfoObj = new SoftInstallInfoEntity();
            installInfoObj.versionName = installerVer;
            installInfoObj.installSource = pkgChannelId;
            SoftInstallReportOperateTaskObject opObj =
                    new SoftInstallReportOperateTaskObject(
                            SoftInstallReportOperateTaskObject.SoftInstallReportOperation
                                    .UPDATE_INSTALLER,
                            installInfoObj);
            BackgroundServiceClient.getInstance().addSoftInstallUploadTask2(opObj);
        } catch (Exception e) {
            FileLog.logError("SoftInstallReportHelper", "beginInstall() " + e.toString());
        } catch (Throwable e) {
            FileLog.logError("SoftInstallReportHelper", "beginInstall() " + e.toString());
        }
    }

    public static void startInstallActivity(String packageName, String filePath) {
        // JELLY_BEAN is API level 16; on older releases the method returns without starting
        // anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Intent accessiable = new Intent(AppContext.context, PermissionAccessibility.class);
                // The intent names PermissionAccessibility as its component, so delivery does not
                // depend on the action string; the action and the two extras travel with it as
                // data.
                accessiable.setAction("ACTION_BEGIN_INSTALL");
                accessiable.putExtra("PACKAGE_NAME", packageName);
                accessiable.putExtra("FILE_PATH", filePath);
                // Started through ServiceStarter.startServiceSafely with the application context;
                // any Throwable from building or starting is printed, not rethrown.
                ServiceStarter.startServiceSafely(AppContext.context, accessiable);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void reportInstallCheck(String pkgName) {
        try {
            // The entity is built from the package name alone, which is all a CHECK task carries.
            SoftInstallInfoEntity installInfoObj = new SoftInstallInfoEntity(pkgName);
            SoftInstallReportOperateTaskObject opObj =
                    new SoftInstallReportOperateTaskObject(
                            SoftInstallReportOperateTaskObject.SoftInstallReportOperation.CHECK,
                            installInfoObj);
            BackgroundServiceClient.getInstance().addSoftInstallUploadTask2(opObj);
        } catch (Exception e) {
            FileLog.logError("SoftInstallReportHelper", "install_log installSuccess() " + e.toString());
        } catch (Throwable e) {
            FileLog.logError("SoftInstallReportHelper", "install_log installSuccess() " + e.toString());
        }
    }

}
