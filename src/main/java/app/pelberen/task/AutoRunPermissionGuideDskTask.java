/*
 * Checks whether the device's auto-start permission still needs the user's attention and reports
 * the answer through the listener as result code 2 (needs handling) or 0. The manufacturer string
 * chooses a vendor-specific permission controller, and some vendors also need a minimum API level.
 * Any other device falls back to a notification-access check. When handling is needed on a special
 * ROM, the first-step vendor report is sent before the result. Both onStart and onResult run on
 * the caller's thread before run2 returns.
 */
package app.pelberen.task;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.belnonor.permission.utils.GioneePermissionController;
import com.tencent.belnonor.permission.utils.HWPermissionController;
import com.tencent.belnonor.permission.utils.OppoPermissionController;
import com.tencent.belnonor.permission.utils.VivoPermissionGuideController;
import com.tencent.belnonor.permission.utils.XiaoMiPermissionController;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import doctor.task.AutoRunPermissionDoctorTask;
import app.renlevo.VendorReporter;
import healthcheck.DoctorUtil;

/**
 * 自启动 （开机启动）权限检查
 */
public final class AutoRunPermissionGuideDskTask extends DskTask {

    public AutoRunPermissionGuideDskTask() {
        super(DskTaskIds.TASK_ID_AUTO_RUN_PERMISSION_GUIDE);
    }

    @Override
    public void run2(final DskTaskListener listener) {
        FileLog.logInfo("AutoRunPermissionGuideDskTask", "AutoRunPermissionGuideDskTask run");
        // A null listener throws before onStart, so no callback is made for this task.
        if (listener == null) {
            throw new NullPointerException("AutoRunPermissionGuideDskTask run param listener cannot null");
        }
        listener.onStart(DskTaskIds.TASK_ID_AUTO_RUN_PERMISSION_GUIDE);
        // Every branch below overwrites this value, so the initial true only shows the default.
        boolean needUpdate = true;
        String manufacturerTmp = PlatformInfo.getManufacturer();
        // The manufacturer is compared without regard to case. A Xiaomi device below API level 19
        // fails this branch and matches none of the later ones, so it reaches the default branch.
        // The same holds for Huawei, Oppo and Gionee devices below API level 21.
        if (!TextUtils.isEmpty(manufacturerTmp) && manufacturerTmp.equalsIgnoreCase("xiaomi") && Build.VERSION.SDK_INT >= 19) {
            if(!XiaoMiPermissionController.hasAutoStartupPermission()) {
                needUpdate = true;
            } else {
                needUpdate = false;
            }
        } else if (!TextUtils.isEmpty(manufacturerTmp) && manufacturerTmp.equalsIgnoreCase("vivo")) {
            if(!VivoPermissionGuideController.hasAutoStartupPermission()) {
                needUpdate = true;
            } else {
                needUpdate = false;
            }
        } else if (!TextUtils.isEmpty(manufacturerTmp) && manufacturerTmp.equalsIgnoreCase("huawei") && Build.VERSION.SDK_INT >= 21) {
            if(!HWPermissionController.hasAutoStartupPermission()) {
                needUpdate = true;
            } else {
                needUpdate = false;
            }
        } else if (!TextUtils.isEmpty(manufacturerTmp) && manufacturerTmp.equalsIgnoreCase("oppo") && Build.VERSION.SDK_INT >= 21) {
            if(!OppoPermissionController.hasAutoStartupPermission()) {
                needUpdate = true;
            } else {
                needUpdate = false;
            }
        } else if (!TextUtils.isEmpty(manufacturerTmp) && manufacturerTmp.equalsIgnoreCase("gionee") && Build.VERSION.SDK_INT >= 21) {
            if(!GioneePermissionController.hasAutoStartupPermission()) {
                needUpdate = true;
            } else {
                needUpdate = false;
            }
        } else {
            // Devices that match no vendor branch need handling unless notification access can be
            // skipped. This includes an empty manufacturer and a listed vendor under its API
            // threshold.
            needUpdate = !DoctorUtil.canSkipNotificationAccess();
        }
        // The vendor report is sent only when handling is needed and the ROM is special.
        if (needUpdate && AutoRunPermissionDoctorTask.isSpecialRom()) {
            VendorReporter.reportFirstStep();
        }
        // This task always sends null data; only the result code carries the outcome.
        listener.onResult(DskTaskIds.TASK_ID_AUTO_RUN_PERMISSION_GUIDE, toResultCode(needUpdate), null);
    }
}
