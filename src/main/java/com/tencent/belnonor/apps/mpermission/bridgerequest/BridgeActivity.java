/*
 * Runs a single permission request in a short-lived activity and reports that it has ended through
 * a broadcast. requestPermission starts the activity with the permissions and a guide type, and
 * onCreate dispatches on that type: 1 is a system request, 2 a manual settings guide and 3 an
 * automatic guide. Any other type finishes at once. Every ending path goes through
 * callBackAndFinishSelf, which sends the callback broadcast and then finishes. After a guide or a
 * return to the activity, a recheck dialog may ask the user to confirm the first permission by
 * hand, and the activity stays open until the dialog ends.
 */
package com.tencent.belnonor.apps.mpermission.bridgerequest;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.apps.mpermission.guide.autoguide.AutoGuide;
import com.tencent.belnonor.permission.guide.manualguide.ManualGuide;
import com.tencent.belnonor.apps.mpermission.guide.manualguide.ManualGuideFactory;
import com.tencent.belnonor.permission.permissionchecker.IPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.PermissionCheckerFactory;
import com.tencent.belnonor.permission.permissionchecker.checker.customchecker.CustomPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.checker.customchecker.PermissionCustomCheckerFactory;
import com.tencent.belnonor.apps.mpermission.upload.PermissionUploadUtil;
import com.tencent.belnonor.apps.mpermission.utils.PermissionUtil;
import com.tencent.belnonor.apps.mpermission.utils.SolutionUtils;
import com.tencent.wscl.wslib.platform.Logger;

import app.util4.MainThread2;

import bratetec.AppContextHolder;

/**
 * 请注意!!!
 *
 * 1、本页面按传入的引导类型处理权限请求：
 *      1：【普通系统请求】
 *      2：【手动设置引导】
 *      3：【自动设置引导】
 *
 * 2、当引导类型不属于上面三种时，本页面不会处理，会直接finish
 */

@TargetApi(Build.VERSION_CODES.M)
public class BridgeActivity extends Activity {

    private static final String TAG = BridgeActivity.class.getSimpleName();

    /**
     * Request code for the system permission request; onActivityResult finishes right away for any
     * code other than REQUEST_BY_MANUAL_CODE.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Request code for the manual guide screen; only a result with this code may lead to the
     * recheck dialog.
     */
    private static final int REQUEST_BY_MANUAL_CODE = 111;

    private static final String DATA_PERMISSIONS = "DATA_PERMISSIONS";
    private static final String GUIDE_TYPE = "GUIDE_TYPE";
    /**
     * When this extra is true, onCreate skips dispatching and only calls back and finishes.
     */
    private static final String FLAG_FINISH_SELF_AND_CALLBACK = "FLAG_FINISH_SELF_AND_CALLBACK";

    /**
     * Stays null until onCreate reads the extras; onResume finishes when it is still null. The
     * guides, the recheck dialog and the result handling use only element 0.
     */
    private String[] permissions;
    /**
     * Set in onStop, so it becomes true once the activity has left the foreground. onResume uses
     * it to tell a return from a guide or settings screen apart from the first resume.
     */
    private boolean hasDispatch = false;
    private Dialog mRecheckDialog;
    /**
     * False until the first negative click on the recheck dialog. With false, that click reopens
     * the manual guide; with true, it finishes. It also chooses the negative button text.
     */
    private boolean mHasGuidedOnce = false;


    /**
     * Starts the activity from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
     * added. guidType must be 1, 2 or 3, or the activity just finishes.
     */
    public static void requestPermission(String[] permissions, int guidType) {
        Logger.i(TAG, "requestPermission");
        Intent intent = new Intent(AppContextHolder.context, BridgeActivity.class);
        intent.putExtra(DATA_PERMISSIONS, permissions);
        intent.putExtra(GUIDE_TYPE, guidType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation nothing is dispatched and permissions stays null, so the following
        // onResume calls back and finishes.
        if (savedInstanceState != null) {
            // 有savedInstanceState时不处理
            return;
        }
        // callback协议：finish自己并Callback
        if (getIntent() != null && getIntent().getBooleanExtra(FLAG_FINISH_SELF_AND_CALLBACK, false)) {
            callBackAndFinishSelf();
            return;
        }

        Intent intent = getIntent();
        permissions = intent.getStringArrayExtra(DATA_PERMISSIONS);
        // A missing extra gives -1, which reaches the default branch of dispatchPermissionRequest
        // and finishes.
        int guidType = intent.getIntExtra(GUIDE_TYPE, -1);
        Logger.i(TAG, "permissionType  : " + guidType);
        Logger.i(TAG, "permissions : " + permissions);
        dispatchPermissionRequest(permissions, guidType);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume hasDispatch is still false, so nothing happens unless the extras had
        // no permissions. After onStop has run, a return offers the recheck dialog for the first
        // permission. If no dialog is shown, the activity finishes.
        Logger.e(TAG, "onResume " + this);
        // 如果已经分发过权限请求
        if (hasDispatch && permissions != null) {
            Logger.i(TAG, "hasDispatch");
            Logger.i(TAG, "mRecheckDialog == null || !mRecheckDialog.isShowing()");
            // 尝试触发Dialog,如果Dialog显示了就不要结束本页面
            if (!showConfirmDialogForCustomChecker(permissions[0])) {
                Logger.i(TAG, "!showConfirmDialogForCustomChecker()");
                callBackAndFinishSelf();
            }
        } else {
            if (permissions == null) {
                callBackAndFinishSelf();
            }
        }
    }

    @Override
    protected void onStop() {
        Logger.i(TAG, "onStop");
        // The dialog is dismissed here, so a later onResume can build it again instead of finding
        // a stale one.
        hasDispatch = true;
        Logger.i(TAG, "!hasDispatch");
        dismissDialog();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause");
    }

    private void dispatchPermissionRequest(String[] permissions, int guidType) {
        Logger.i(TAG, "dispatchPermissionRequest");
        switch (guidType) {
            case 3:
                requestByAutoGuide(permissions);
                break;
            case 1:
                requestByM(permissions);
                break;
            case 2:
                requestByManualGuide(permissions);
                break;
            default:
                callBackAndFinishSelf();
        }
    }

    private void requestByAutoGuide(final String[] permissions) {
        Logger.i(TAG, "requestPermission by auto guide : " + permissions[0]);
        // Only the first permission is converted and guided. When the guide reports that all
        // defaults are allowed and the checker is a CustomPermissionChecker, it is marked
        // confirmed by the helper. The activity then finishes whatever the outcome.
        AutoGuide.guide(new int[]{SolutionUtils.changeToTaijiPermission(permissions[0])},
                this, new AutoGuide.IAutoGuideCallback() {
            @Override
            public void onAutoGuideCallback(boolean isAllowedAllDefaultPermission) {
                Logger.i(TAG, "onAutoGuideCallback : " + isAllowedAllDefaultPermission);
                if (isAllowedAllDefaultPermission) {
                    IPermissionChecker permissionChecker = PermissionCheckerFactory.getPermissionChecker(permissions[0]);
                    if (permissionChecker instanceof CustomPermissionChecker) {
                        ((CustomPermissionChecker) permissionChecker).confirmByHelper();
                    }
                }
                callBackAndFinishSelf();
            }
        }, BridgeActivity.class);
    }

    private void requestByM(String[] permissions) {
        Logger.i(TAG, "requestPermission by System");
        PermissionUploadUtil.requestByMUpload(permissions);
        // The outcome arrives in onRequestPermissionsResult, which always calls back and finishes.
        requestPermissions(permissions, REQUEST_CODE);
    }

    private void requestByManualGuide(final String[] permissions) {
        Logger.i(TAG, "requestByManualGuide : " + permissions[0]);
        PermissionUploadUtil.requestByManualGuideUpload(permissions[0]);
        // The guide can end through onActivityResult with REQUEST_BY_MANUAL_CODE or through
        // onCallback below, and both may try to show the recheck dialog.
        ManualGuideFactory.getManualGuide(permissions[0]).guide(this, REQUEST_BY_MANUAL_CODE,
                new ManualGuide.IManualGuideCallback() {
            @Override
            public void onCallback() {
                Logger.e(TAG, "onCallback");
                // The check runs on the main thread through MainThread2. isFinishing stops a
                // second callback when another path has already finished the activity.
                MainThread2.post(new Runnable() {
                    @Override
                    public void run() {
                        // 与onResume()中逻辑类似
                        // 只有当【Dialog尚未显示】时候才结束本页面
                        if (!isFinishing() && !showConfirmDialogForCustomChecker(permissions[0])) {
                            callBackAndFinishSelf();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e(TAG, "onActivityResult");
        // An exception here, for example when permissions is null, is logged and still ends with
        // callback and finish, so the waiting executor is released.
        if (requestCode == REQUEST_BY_MANUAL_CODE) {
            try {
                if (!showConfirmDialogForCustomChecker(permissions[0])) {
                    callBackAndFinishSelf();
                }
            } catch (Exception e) {
                Logger.e(TAG, e.getMessage());
                callBackAndFinishSelf();
            }
        } else {
            callBackAndFinishSelf();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each result is classified. A denial where the rationale can still be shown counts as
        // denied once. A denial without rationale is stored as never-ask and uploaded as always
        // denied. Any other result counts as allowed. Example: a denied result with the rationale
        // still available counts as denied once.
        if (permissions != null && grantResults != null) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (shouldShowRequestPermissionRationale(permission)) {
                        Logger.e(TAG, "DENY : " + permission);
                        PermissionUploadUtil.denyOnceByMUpload(permission);
                    } else {
                        Logger.e(TAG, "DENY and NEVER  : " + permission);
                        // 持久化保存该权限拒绝后被禁止询问
                        PermissionUtil.setPermissionHasDeniedAndNeverAsk(permission);
                        PermissionUploadUtil.denyAlwaysByMUpload(permission);
                    }
                } else {
                    PermissionUploadUtil.allowByMUpload(permission);
                }
            }
        }
        // The activity finishes even when the arrays are null or empty, so the queued caller is
        // always released.
        callBackAndFinishSelf();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back consumes the event and finishes through the callback path. Returning true keeps the
        // default handling from finishing the activity a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Logger.i(TAG, "onKeyDown : KEYCODE_BACK ");
            if (!isFinishing()) {
                callBackAndFinishSelf();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 展示用户确认窗口，显示时返回true
     */
    private boolean showConfirmDialogForCustomChecker(final String permission) {
        Logger.i(TAG, "showConfirmDialogForCustomChecker : " + permission);
        // Returns true only when a custom checker exists, asks the user to judge, and the doctor
        // screen is not alive. Positive records the user's confirmation and finishes. Negative
        // either reopens the manual guide once or finishes.
        final CustomPermissionChecker checker = PermissionCustomCheckerFactory.getPermissionChecker(permission);
        if (checker != null) {
            if (checker.ifJudgeResultByUsers() && !DoctorDetectNewActivity.isDoctorAlive) {
                Logger.i(TAG, " DIALOG SHOW");
                showUserConfirmDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Logger.i(TAG, "User confirmed : " + permission);
                        // Remember this result
                        checker.confirmByUsers();
                        dismissDialog();
                        callBackAndFinishSelf();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Logger.i(TAG, "User not confirmed");
                        dismissDialog();
                        // The flag is set after this branch, so the first negative click reads
                        // false and guides again. A second negative click reads true and finishes.
                        if (!mHasGuidedOnce) {
                            requestByManualGuide(new String[]{permission});
                        } else {
                            callBackAndFinishSelf();
                        }
                        mHasGuidedOnce = true;
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * This is the single ending path. The broadcast wakes RequestExecutor so it can start the next
     * queued request.
     */
    private void callBackAndFinishSelf() {
        Logger.i(TAG, "callBackAndFinishSelf");
        BridgeCallbackBroadcastReceiver.callback(this);
        finish();
    }

    private void dismissDialog() {
        try {
            // A dialog is dismissed only while it is showing and the activity is not finishing.
            // The reference is cleared only in that case.
            if (mRecheckDialog != null && mRecheckDialog.isShowing() && !isFinishing()) {
                mRecheckDialog.dismiss();
                mRecheckDialog = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户确认弹窗
     */
    private void showUserConfirmDialog(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        Logger.i(TAG, "new RecheckDialog");
        // Prevents stacking a second dialog when onResume and a guide callback both try to show
        // one.
        if (mRecheckDialog != null && mRecheckDialog.isShowing()) {
            return;
        }
        mRecheckDialog = new DialogManager.DialogBuilder(this, BridgeActivity.class)
                .setTitleRes(R.string.permission_guide_recheck_dialog_title)
                .setMessageRes(R.string.permission_guide_recheck_dialog_desc)
                .setPositiveButton(getString(R.string.permission_guide_recheck_dialog_positive), positiveListener)
                .setNegativeButton(getString(mHasGuidedOnce ? R.string.data_protection_neg : R.string.permission_guide_recheck_dialog_negative), negativeListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Logger.i(TAG, "onCancel");
                        dismissDialog();
                        callBackAndFinishSelf();
                    }
                })
                .create(2);

        // Dims the activity behind the dialog to 0.4 of full dimming.
        WindowManager.LayoutParams lp = mRecheckDialog.getWindow().getAttributes();
        lp.dimAmount = 0.4f;
        mRecheckDialog.getWindow().setAttributes(lp);
        mRecheckDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mRecheckDialog.setCanceledOnTouchOutside(false);
        if (mRecheckDialog.isShowing()) {
            Logger.e(TAG, "DIALOG IS SHOWING RETURN");
            Logger.i(TAG, "dialog is showing");
        } else {
            Logger.e(TAG, "DIALOG SHOW");
            mRecheckDialog.show();
        }
    }
}
