/*
 * Detects a denied contacts permission and drives its repair. execute runs the deny check in the
 * background and, from its callback, publishes problem 103 and notifies the listener with the
 * result as the card's visibility. launch uses the cached deny state to either report success to
 * the detect activity or hand off to PermissionEntrance. handleResult rechecks on
 * BackgroundExecutor and clears the card only when the permission no longer needs handling.
 */
package doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.permission.permissionchecker.PermissionCheckerFactory;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.utils.PermissionEntrance;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import executor.BackgroundExecutor;
import recommend.model.CardItem;

public class ContactPermissionDoctorTask extends DoctorTask {
    public ContactPermissionDoctorTask() {
        super(1007, 5);
    }

    @Override
    public void execute(final DoctorTaskListener listener) {
        if (listener == null) {
            throw new NullPointerException("ContactPermissionDoctorTask listener is NOT NULL");
        }
        listener.notifyStatus(getTaskId());

        ContactPermissionCheckUtil
                .checkContactPermissionDenyInBackground(new ContactPermissionCheckUtil.ContactDenyCallback() {
                    @Override
                    public void onResult(boolean needHandle) {
                        CardItem result = new CardItem();
                        result.code = 1007;
                        result.visible = needHandle;

                        FileLog.logInfo("ContactPermissionDoctorTask",
                                "CheckContactPermission4DetectTask result.needHandle = "
                                        + result.visible);

                        PelbeRenProblemHandler
                                .updateProblem(103, result.visible, null);
                        listener.notifyResult(getTaskId(), result);
                    }
                }, true);
    }

    @Override
    public void launch(Activity activity, int requestCode) {
        // The method returns here, so the permission guide below is not opened in this case.
        if (!ContactPermissionCheckUtil.checkContactPermisionDenyByCache()) {
            try {
                if (activity instanceof DoctorDetectNewActivity) {
                    ((DoctorDetectNewActivity) activity)
                            .onActivityResult(requestCode, Activity.RESULT_OK, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // onGuideCallback is empty, so only the accessibility callback brings the user back.
        PermissionEntrance
                .handle33003Error(activity, new CheckSolutionCallback() {
                    @Override
                    public void onGuideCallback() {

                    }

                    @Override
                    public void onAccessibilityCallback() {
                        // Starts the calling activity's own class with FLAG_ACTIVITY_CLEAR_TOP,
                        // which clears activities above an existing instance. Nothing happens when
                        // activity is null.
                        if (activity != null) {
                            Intent intent = new Intent();
                            intent.setClass(activity, activity.getClass());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                        }
                    }
                }, 1, 7);
    }

    @Override
    public void handleResult(Activity activity, int resultCode, Intent data,
            DoctorTaskListener listener) {
        handleContactPermissionResult(resultCode, listener);
    }

    /**
     * 处理联系人权限修复完成结果
     *
     * @param resultCode 结果类型码
     */
    private void handleContactPermissionResult(final int resultCode,
            final DoctorTaskListener listener) {
        FileLog.logInfo("ContactPermissionDoctorTask",
                "handleRequestCodeContactPermissionResult resultCode = "
                        + resultCode);
        // The checks run off the calling thread, so the listener is called from the background
        // executor or from the check's callback.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // When needRunMAndTestChecker is true for both read and write contacts, the card
                // is cleared without checking again.
                if (PermissionCheckerFactory.needRunMAndTestChecker(
                        "android.permission.READ_CONTACTS",
                        "android.permission.WRITE_CONTACTS")) {
                    //不重新检测，直接标记为无需处理
                    CardItem result = new CardItem(getTaskId());
                    result.visible = false;
                    listener.notifyResult(getTaskId(), result);
                } else {
                    ContactPermissionCheckUtil
                            .checkContactPermissionDenyInBackground(new ContactPermissionCheckUtil.ContactDenyCallback() {
                                @Override
                                public void onResult(boolean needHandle) {
                                    // A still-denied result sends nothing, leaving the visible
                                    // card in place.
                                    if (!needHandle) {
                                        CardItem result = new CardItem(getTaskId());
                                        result.visible = false;
                                        listener.notifyResult(getTaskId(), result);
                                    }
                                }
                            }, true);
                }

            }
        });
    }
}
