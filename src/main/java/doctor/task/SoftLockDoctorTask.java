/*
 * Runs the restriction check for task 1001 using PermissionFlags.getRestrictionFlags. execute
 * shows the card only when the flags are nonzero with bit 0 clear, and mirrors the result to
 * problem 101. launch either forwards RESULT_OK straight to DoctorDetectNewActivity when auto-run
 * permission is already held, or requests three permissions. handleResult hides the card and
 * clears problem 101 on RESULT_OK.
 */
package doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.wscl.wslib.platform.FileLog;

import app.autobackup.PermissionFlags;
import app.permission2.PermissionUtil2;
import app.report2.SoftUseUploadController;
import recommend.model.CardItem;

public class SoftLockDoctorTask extends DoctorTask {

    private static final String TAG = "SoftLockDoctorTask";

    private int lockState;

    public SoftLockDoctorTask() {
        super(1001, 5);
    }

    @Override
    public void execute(final DoctorTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("SoftLockDoctorTask listener is NOT NULL");
        }

        listener.notifyStatus(getTaskId());

        CardItem item = new CardItem();
        item.code = 1001;
        lockState = PermissionFlags.getRestrictionFlags();
        // Examples: 0 hides the card; 1 or 3 hide it because bit 0 is set; 2 or 4 show it.
        if ((lockState & 1) != 0) {
            item.visible = false;
        } else if (lockState == 0) {
            item.visible = false;
        } else {
            item.visible = true;
        }


        FileLog.logInfo(TAG, "SoftLockDoctorTask result.needHandle = " + item.visible);
        if (item.visible) {
            // Count 32888 is reported only when the card is shown.
            SoftUseUploadController.reportCount(32888, false);
        }

        PelbeRenProblemHandler
                .updateProblem(101, item.visible,null);
        listener.notifyResult(getTaskId(), item);
    }

    @Override
    public void launch(Activity activity, int requestCode) {
        // RESULT_OK is delivered to the activity's onActivityResult with the same requestCode only
        // when the activity is a DoctorDetectNewActivity; a null activity fails instanceof, and
        // any exception is logged.
        if (PermissionUtil2.hasAutoRunPermission()) {
            try {
                if (activity != null && activity instanceof DoctorDetectNewActivity) {
                    ((DoctorDetectNewActivity) activity).onActivityResult(requestCode, Activity.RESULT_OK, null);
                }
            } catch (Exception e) {
                FileLog.logError(TAG, e.toString());
            }
        } else {
            // Requests AUTO_RUN, PROCESS_PROTECT and USAGE_STATS, each paired with one rationale
            // string in the same order; no result is sent from this branch.
            new PermissionRequest.PermissionRequestBuilder().with(activity)
                    .permissions("AUTO_RUN", "PROCESS_PROTECT", "USAGE_STATS")
                    .permissionDetailRationale(new int[]{R.string.str_soft_lock_permission_rationale_for_auto_run,
                            R.string.str_soft_lock_permission_rationale_for_process_protect,
                            R.string.str_soft_lock_permission_rationale_for_usage_stats})
                    .build()
                    .request();
        }
    }


    @Override
    public void handleResult(Activity activity, int requestCode, Intent data,
                             DoctorTaskListener listener) {
        // The value handed in as requestCode is what gets matched against Activity.RESULT_OK (-1).
        handleSoftLockResult(requestCode, listener);
    }

    private void handleSoftLockResult(int resultCode, DoctorTaskListener listener) {
        FileLog.logInfo(TAG, "onResultSoftLock resultCode = " + resultCode);
        switch (resultCode) {
            // Only RESULT_OK clears problem 101 and hides the card; any other value leaves both
            // unchanged.
            case Activity.RESULT_OK:
                PelbeRenProblemHandler.updateProblem(101, false,null);
                CardItem item = new CardItem(getTaskId());
                item.visible = false;
                listener.notifyResult(getTaskId(), item);
                break;

            default:
                break;
        }
    }

}
