package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;

import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

import app.AppContext;

public class CheckContactPermissionTask extends BgTaskBase {


    private static final String TAG = "CheckContactPermissionTask wtf";

    public CheckContactPermissionTask(int why, Object param) {
        super(why, param);
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "run()");
        // Does nothing until the permission check has been done once, and saves no result in that
        // case.
        if (!ContactPermissionHelper.isContactPermissionChecked()) {
            FileLog.logInfo(TAG, "!isHasShowPermissioned");
            return;
        }

        // An Intent param marks a start from the alarm. Any other param is only logged.
        if (mParam instanceof Intent) {
            FileLog.logInfo(TAG, "来自闹钟");
            //闹钟作为入口的用户
            SoftUseUploadController.reportCount(31662, false);

        } else {
            FileLog.logInfo(TAG, "不是来自闹钟 " + mParam);

        }

        boolean deny = ContactPermissionCheckUtil.checkContactPermissionDenySync(AppContext.context, true);
        FileLog.logInfo(TAG, "mToastThread() deny = " + deny);
        // The granted counts are reported only for alarm starts.
        if (!deny) {
            if (mParam instanceof Intent) {
                SoftUseUploadController.reportCount(31663, false);
                SoftUseUploadController.reportCount(31249, false);
            }
        }
        // The saved result is the deny flag, which is true when permission is denied.
        saveResult(deny, false);

    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
