/*
 * Detects whether automatic backup needs attention and routes its repair. execute asks
 * AutoBackupValidity for flags asynchronously. In the callback it derives the card's visibility,
 * publishes problem 102 and notifies the listener. launch reads the flags synchronously and either
 * reports success to the detect activity at once or opens the permission guide, whose outcome is
 * forwarded to the activity as a result code. handleResult clears the card on RESULT_OK without
 * rechecking.
 */
package doctor.task;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseIntArray;

import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionGuideLauncher;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionResultCallback;
import com.tencent.wscl.wslib.platform.FileLog;

import app.autobackup.AutoBackupValidity;
import app.report2.SoftUseUploadController;
import recommend.model.CardItem;

public class AutoSyncDoctorTask extends DoctorTask {

    public AutoSyncDoctorTask() {
        super(1002, 5);
    }

    @Override
    public void execute(final DoctorTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("AutoSyncDoctorTask listener is NOT NULL");
        }
        listener.notifyStatus(getTaskId());

        AutoBackupValidity.checkValidityAsync(new AutoBackupValidity.ValidityCallback() {
            @Override
            public void onResult(int validityFlags) {
                CardItem result = new CardItem();
                result.code = 1002;

                // Bit 1 hides the card outright. Otherwise the card shows only if bit 2 or bit 4
                // is set: flags 6 make it visible, while flags 3 or 0 keep it hidden.
                if ((validityFlags & 1) == 1) {
                    result.visible = false;
                } else if ((validityFlags & 2) != 2 && (validityFlags & 4) != 4) {
                    result.visible = false;
                } else {
                    result.visible = true;
                }

                FileLog.logInfo("AutoSyncDoctorTask",
                        "AutoSyncDoctorTask result.needHandle = " + result.visible);
                if (result.visible) {
                    SoftUseUploadController.reportCount(32883,
                            false);
                }
                //发布体检项状态。
                PelbeRenProblemHandler.updateProblem(102, result.visible, null);
                listener.notifyResult(getTaskId(), result);
            }
        }, true);
    }

    @Override
    public void launch(Activity activity, int requestCode) {
        FileLog.logInfo("AutoSyncDoctorTask",
                "AutoSyncDoctorTask action requestCode = " + requestCode);
        int validityFlags = AutoBackupValidity.getValidityFlags();
        // Same test as execute's second branch, without the bit-1 shortcut. Valid means neither
        // bit 2 nor bit 4 is set, so flags 1 is valid and flags 4 is not.
        boolean isAutoSyncValid = (validityFlags & 2) != 2 && (validityFlags & 4) != 4;

        SoftUseUploadController.reportCount(32884, false);

        if (isAutoSyncValid) {
            try {
                // Only a DoctorDetectNewActivity is told; for any other activity nothing is
                // reported. Exceptions are printed and ignored.
                if (activity instanceof DoctorDetectNewActivity) {
                    ((DoctorDetectNewActivity) activity)
                            .onActivityResult(requestCode, Activity.RESULT_OK, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            PermissionGuideLauncher
                    .launch(activity, 0, 1, new PermissionResultCallback() {
                        @Override
                        public void onResult(boolean success, SparseIntArray checkResults) {
                            // A null checkResults ends the callback without updating the problem
                            // or the activity.
                            if (checkResults == null) {
                                return;
                            }
                            //更新问题列表。
                            PelbeRenProblemHandler.updateProblem(102, !success, null);
                            // The problem is published as the inverse of success. success is then
                            // forwarded as RESULT_OK and failure as RESULT_CANCELED.
                            try {
                                if (activity instanceof DoctorDetectNewActivity) {
                                    ((DoctorDetectNewActivity) activity)
                                            .onActivityResult(requestCode,
                                                    success ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

        }
    }

    @Override
    public void handleResult(Activity activity, int resultCode, Intent data,
            DoctorTaskListener listener) {
        handleAutoSyncResult(resultCode, listener);
    }

    /**
     * 处理自动同步及后台操作的修复完成结果
     *
     * @param resultCode 结果类型码
     */
    private void handleAutoSyncResult(int resultCode, DoctorTaskListener listener) {
        FileLog.logInfo("AutoSyncDoctorTask", "onResultAutoSync resultCode = " + resultCode);

        // Any other result code leaves the card as last reported.
        if (resultCode == Activity.RESULT_OK) {
            //不重新检测，直接标记为无需处理
            CardItem result = new CardItem(getTaskId());
            result.visible = false;
            listener.notifyResult(getTaskId(), result);
        }
    }
}
