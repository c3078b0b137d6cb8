/*
 * Handles a first login by branching on whether the device runs MIUI. On MIUI it either jumps to
 * MIUI sync init or, when that is not needed, reports a base count plus one extra count for each
 * of three conditions that hold. On other devices it launches sync init with local and server
 * contact counts when init sync or reflow is needed, and otherwise reports a count. The activity
 * is finished afterwards.
 */
package app.postlogin;

import android.app.Activity;

import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.wscl.wslib.platform.FileLog;

import callback.ActivityCallback;

import account.login2.ContactRecordCounter;

import app.AppContext;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.SyncInitUtil;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

/**
 * 首次使用登录成功后的处理：
 * MIUI 上按需跳转 MIUI 初始化并上报状态，其他机型按需拉起同步初始化，最后关闭当前页面
 */
public class FirstLoginTask2 implements ActivityCallback {

    private static final String TAG = "q";

    @Override
    public void run(final Activity targetActivity) {
        if (targetActivity == null || targetActivity.isFinishing()) {
            return;
        }
        FileLog.logInfo(TAG, "\u9996\u6b21\u4f7f\u7528\uff0c\u767b\u9646\u6210\u529f");

        if (MiuiJumpUtil.isMiuiVersion()) {
            if (MiuiJumpUtil.needsMiuiSync()) {
                SoftUseUploadController.reportCount(33157, false);
                MiuiJumpUtil.jumpToMiuiSyncinit(AppContext.context);
            } else {
                SoftUseUploadController.reportCount(33158, false);
                if (!SyncInitUtil.isAccountReady()) {
                    SoftUseUploadController.reportCount(33169, false);
                }
                // The default of true means a missing key does not trigger this report.
                if (!SharedPrefsSettings.getInstance().getBoolean("I_N_S_I_D", true)) {
                    SoftUseUploadController.reportCount(33170, false);
                }
                if (MiuiJumpUtil.readHasRunSyncinit()) {
                    SoftUseUploadController.reportCount(33171, false);
                }
            }
        } else {
            if (SyncInitUtil.isNeedRunInitSync() || SyncInitUtil.shouldRunReflow()) {
                FileLog.logInfo(TAG, "\u8dd1\u521d\u59cb\u5316");
                SoftUseUploadController.reportCount(32565, false);

                // Stays -1 when the permission check limit applies or READ_CONTACTS is not
                // granted, and -1 is then passed on as the local count.
                int localContactNum = -1;

                if (!PermissionCheckLimit.shouldNotCheckAndRunLimit()) {
                    if (PermissionChecker.checkPermission(android.Manifest.permission.READ_CONTACTS)) {
                        localContactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(targetActivity);
                    }
                }

                int serverContactNum = ContactRecordCounter.getServerContactNum();

                SyncInitUtil.startSyncInitActivityWithCounts(localContactNum, serverContactNum, targetActivity);
            } else {
                SoftUseUploadController.reportCount(32584, false);
            }
        }
        // Re-checked because a branch above may have started another screen; any exception from
        // finish is only logged, not rethrown.
        if (targetActivity != null && !targetActivity.isFinishing()) {
            try {
                targetActivity.finish();
                FileLog.logInfo(TAG, "login_info activity.finish()");
            } catch (Exception e) {
                FileLog.logError(TAG, "login_info" + e.toString());
            }
        }
    }

}
