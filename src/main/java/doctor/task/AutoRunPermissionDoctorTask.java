/*
 * Detects whether the AUTO_RUN permission is missing and drives its repair. execute checks the
 * permission synchronously, publishes problem 110 and notifies the listener with a card that is
 * visible only when the check fails. launch either reports success straight to the detect activity
 * or starts a permission request. handleResult then shows one recheck dialog: the positive button
 * and cancel both recheck, and the negative button relaunches the repair. The dialog field holds
 * at most one dialog, and each of those three paths clears it so the next handleResult builds a
 * new one.
 */
package doctor.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionGuideActivityV2;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.autorun.AutoRunHelper;
import app.renlevo.VendorReporter;
import app.report2.SoftUseUploadController;
import healthcheck.DoctorUtil;
import recommend.model.CardItem;

import java.util.List;

public class AutoRunPermissionDoctorTask extends DoctorTask {
    /**
     * Recheck dialog reused across handleResult calls; null means none is built. Each button and
     * the cancel path set it back to null, so the next dialog is bound to the activity passed at
     * that time.
     */
    private Dialog dialog;

    public AutoRunPermissionDoctorTask() {
        super(1011, 5);
    }

    @Override
    public void execute(final DoctorTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("AutoRunPermissionGuideDoctorTask listener is NOT NULL");
        }
        listener.notifyStatus(getTaskId());

        FileLog.logInfo("AutoRunPermissionGuideDoctorTask",
                "Check AutoRunPermissionGuideDoctorTask run");
        CardItem result = new CardItem(getTaskId());
        result.code = 1011;
        // The card is hidden when the AUTO_RUN check passes and visible when it fails. The same
        // visible flag is published as problem 110 below.
        if (PermissionChecker.checkPermission("AUTO_RUN")) {
            result.visible = false;
        } else {
            result.visible = true;
        }
        PelbeRenProblemHandler.updateProblem(110, result.visible, null);
        // Counters are reported only for a visible card. The vendor first step is reported only
        // when isSpecialRom also matches.
        if (result.visible) {
            SoftUseUploadController.reportCount(32036, false);
            if (isSpecialRom()) {
                VendorReporter.reportFirstStep();
            }

        }
        listener.notifyResult(getTaskId(), result);
    }

    /**
     * True when the manufacturer string equals one of five fixed names, ignoring case. It gates
     * the vendor first and second step reports.
     */
    public static boolean isSpecialRom() {
        String manufacturerStr = PlatformInfo.getManufacturer();
        return manufacturerStr.equalsIgnoreCase("xiaomi") || manufacturerStr
                .equalsIgnoreCase("vivo") || manufacturerStr
                .equalsIgnoreCase("oppo") || manufacturerStr
                .equalsIgnoreCase("gionee") || manufacturerStr
                .equalsIgnoreCase("huawei");
    }

    @Override
    public void launch(final Activity activity, final int requestCode) {
        FileLog.logInfo("AutoRunPermissionGuideDoctorTask",
                "Check AutoRunPermissionGuideDoctorTask action requestCode = " + requestCode);

        SoftUseUploadController.reportCount(32037, false);
        if (isSpecialRom()) {
            VendorReporter.reportSecondStep();
        }

        // When DoctorUtil already finds the auto-start permission, RESULT_OK goes straight to the
        // detect activity. Any exception from that call is printed and swallowed, including a
        // failed cast when the activity is of another type.
        if (DoctorUtil.hasAutoStartupPermission()) {
            try {
                ((DoctorDetectNewActivity) activity).onActivityResult(requestCode, Activity.RESULT_OK,
                        null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Otherwise a permission request for AUTO_RUN is started. Its callbacks only log and
            // notify no listener.
            new PermissionRequest.PermissionRequestBuilder()
                    .permissions("AUTO_RUN")
                    .callback(new PermissionRequest.IPermissionRequestCallback() {

                        @Override
                        public void onAllowed() {
                            FileLog.logInfo("AutoRunPermissionGuideDoctorTask", "onAllowed");
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            FileLog.logInfo("AutoRunPermissionGuideDoctorTask", "onDenied");
                        }
                    })
                    .with(activity)
                    .build()
                    .request();
        }
    }

    @Override
    public void handleResult(Activity activity, int resultCode, Intent data,
            DoctorTaskListener listener) {
        showRecheckDialog(activity, listener);
    }

    private void showRecheckDialog(Activity activity, DoctorTaskListener listener) {
        // The dialog is built once per cycle. A second handleResult while one exists reuses it,
        // and the isShowing check keeps it from being shown twice.
        if (dialog == null) {

            dialog = new DialogManager.DialogBuilder(activity, PermissionGuideActivityV2.class)
                    .setMessageRes(R.string.permission_guide_recheck_dialog_title)
                    .setSecondaryMessageRes(R.string.permission_guide_recheck_dialog_desc)
                    .setPositiveButton(activity.getString(R.string.permission_guide_recheck_dialog_positive),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FileLog.logInfo("AutoRunPermissionGuideDoctorTask", "重新检查");
                                    // Records the user's click before rechecking.
                                    // recheckPermission notifies the listener only if
                                    // AutoRunHelper now reports auto-run allowed; otherwise the
                                    // card stays as it was.
                                    AutoRunHelper.setClickAllowedAutoRun();
                                    recheckPermission(listener);
                                    AutoRunPermissionDoctorTask.this.dialog = null;
                                    SoftUseUploadController.reportCount(33490, false);
                                }
                            })
                    .setNegativeButton(activity.getString(R.string.permission_guide_recheck_dialog_negative),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    FileLog.logInfo("AutoRunPermissionGuideDoctorTask", "继续开启");
                                    // Restarts the repair with the task id as the request code,
                                    // not the request code of the earlier launch.
                                    launch(activity, getTaskId());
                                    dialog.dismiss();
                                    AutoRunPermissionDoctorTask.this.dialog = null;
                                    SoftUseUploadController.reportCount(33491, false);
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling is handled like the positive button, a recheck, but
                            // reports a different counter.
                            FileLog.logInfo("AutoRunPermissionGuideDoctorTask", "onCancel，重新检测");
                            recheckPermission(listener);
                            dialog.dismiss();
                            AutoRunPermissionDoctorTask.this.dialog = null;
                            SoftUseUploadController.reportCount(33492, false);
                        }
                    })
                    .create(2);
        }
        if (dialog.isShowing()) {
            FileLog.logInfo("AutoRunPermissionGuideDoctorTask", "dialog is showing");
        } else {
            FileLog.logInfo("AutoRunPermissionGuideDoctorTask", "really show dialog " + dialog);
            dialog.show();
        }
    }

    private void recheckPermission(final DoctorTaskListener listener) {
        // Sends no listener call while auto-run is still not allowed, so a visible card is left
        // unchanged.
        if (AutoRunHelper.isAutoRunAllowed()) {
            CardItem result = new CardItem(getTaskId());
            result.code = getTaskId();
            result.visible = false;
            listener.notifyResult(getTaskId(), result);
        }
    }
}
