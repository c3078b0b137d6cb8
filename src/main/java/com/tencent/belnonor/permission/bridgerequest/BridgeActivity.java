/*
 * Runs one permission request on screen and reports its end by broadcast. The static launcher
 * passes the permission names and a guide type, and onCreate hands them to the system permission
 * dialog, a manual guide page or an auto guide. Every path that ends the request goes through
 * callBackAndFinishSelf, so the queue thread learns this request is over. When a permission's
 * custom checker wants the user to judge the result, a confirm dialog follows the guidance and
 * lets the user repeat the manual guide once. onStop marks the request as dispatched, so the next
 * onResume re-checks it and finishes.
 */
package com.tencent.belnonor.permission.bridgerequest;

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

import androidx.annotation.NonNull;

import app.AppContext;
import app.util4.MainThread2;

import com.tencent.belnonor.permission.R;
import com.tencent.belnonor.permission.guide.autoguide.AutoGuide;
import com.tencent.belnonor.permission.guide.manualguide.ManualGuide;
import com.tencent.belnonor.permission.guide.manualguide.ManualGuideFactory;
import com.tencent.belnonor.permission.permissionchecker.IPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.PermissionCheckerFactory;
import com.tencent.belnonor.permission.permissionchecker.checker.customchecker.CustomPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.checker.customchecker.PermissionCustomCheckerFactory;
import com.tencent.belnonor.permission.upload.PermissionUploadUtil;
import com.tencent.belnonor.permission.utils.PermissionUtil;
import com.tencent.belnonor.apps.mpermission.utils.SolutionUtils;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 中转权限请求
 */
@TargetApi(Build.VERSION_CODES.M)
public class BridgeActivity extends Activity {
    private static final String TAG = "BridgeActivity";

    /**
     * Request code for the system runtime-permission dialog; its result arrives in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * Request code given to the manual guide; onActivityResult runs the confirm check only for
     * this code, and any other code just finishes.
     */
    private static final int REQUEST_BY_MANUAL_CODE = 111;
    private static final String DATA_PERMISSIONS = "DATA_PERMISSIONS";
    private static final String GUIDE_TYPE = "GUIDE_TYPE";
    /**
     * When the launch intent carries this extra as true, onCreate reports completion and finishes
     * at once without dispatching anything.
     */
    private static final String FLAG_FINISH_SELF_AND_CALLBACK = "FLAG_FINISH_SELF_AND_CALLBACK";

    /**
     * Taken from the launch intent; the system path requests the whole array, while the guide and
     * confirm paths use only element 0. It stays null after a recreation, which makes onResume
     * finish.
     */
    private String[] permissions;
    /**
     * Set by onStop; true means the user left after the request was dispatched, so onResume must
     * re-check and end the request instead of waiting.
     */
    private boolean hasDispatch = false;
    /**
     * Becomes true after the first negative answer in the confirm dialog; it limits re-entry into
     * the manual guide to one time and switches the dialog's negative label.
     */
    private boolean mHasGuidedOnce = false;
    /**
     * Kept so the dialog can be dismissed before the activity stops and so a second one is not
     * stacked on it.
     */
    private Dialog mRecheckDialog;

    /**
     * 供外部调用
     */
    public static void requestPermission(String[] permissions, int guideType) {
        // The application context is used, so FLAG_ACTIVITY_NEW_TASK is required to start an
        // activity from outside an activity context.
        FileLog.logInfo(TAG, "requestPermission");
        Intent intent = new Intent(AppContext.context, BridgeActivity.class);
        intent.putExtra(DATA_PERMISSIONS, permissions);
        intent.putExtra(GUIDE_TYPE, guideType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }

    /**
     * 通知外部已完成一个权限的请求，并结束自己
     */
    private void callBackAndFinishSelf() {
        // The broadcast wakes RequestExecutor, which blocks until it arrives, so a path that skips
        // this call leaves all later queued requests waiting.
        FileLog.logInfo(TAG, "callBackAndFinishSelf");
        BridgeCallbackBroadcastReceiver.callback(this);
        finish();
    }

    /**
     * 防止泄露dialog，在关闭前关闭dialog
     */
    private void dismissDialog() {
        try {
            // The dialog is dismissed and the field cleared only while the activity is not
            // finishing; any error thrown by the window is swallowed.
            if (mRecheckDialog != null && mRecheckDialog.isShowing()) {
                if(!isFinishing()){
                    mRecheckDialog.dismiss();
                    mRecheckDialog = null;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 需要手动引导的情况
     */
    private void requestByManualGuide(final String[] permissions) {
        // Only permissions[0] is guided, so an empty array throws here.
        FileLog.logInfo(TAG, "requestByManualGuide : " + permissions[0]);
        PermissionUploadUtil.requestByManualGuideUpload(permissions[0]);
        ManualGuide manualGuide = ManualGuideFactory.getManualGuide(permissions[0]);
        manualGuide.guide(this, REQUEST_BY_MANUAL_CODE, new ManualGuide.IManualGuideCallback() {
            @Override
            public void onCallback() {
                FileLog.logError(TAG, "onCallback");
                // The follow-up is posted to the main thread, where the dialog must be created,
                // and it is dropped if the activity is already finishing.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        // True means the confirm dialog has taken over and its buttons or its
                        // cancel will end the activity; false means no user judgement is needed,
                        // so the request ends now.
                        if (showConfirmDialogForCustomChecker(permissions[0])) {
                            /**条件成立弹窗必然结束此acritivity**/
                        } else {
                            callBackAndFinishSelf();
                        }
                    }
                });
            }
        });
    }

    // 自定义检查需用户确认结果时弹窗，返回是否已弹窗
    private boolean showConfirmDialogForCustomChecker(final String permission) {
        FileLog.logInfo(TAG, "showConfirmDialogForCustomChecker : " + permission);
        final CustomPermissionChecker customPermissionChecker = PermissionCustomCheckerFactory.getPermissionChecker(permission);
        // The dialog appears only when a custom checker exists for this permission and asks users
        // to judge the result; otherwise the caller must finish the request itself.
        if (customPermissionChecker != null && customPermissionChecker.ifJudgeResultByUsers()) {
            FileLog.logInfo(TAG, " DIALOG SHOW");
            showUserConfirmDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FileLog.logInfo(TAG, "User confirmed : " + permission);
                    customPermissionChecker.confirmByUsers();
                    dismissDialog();
                    callBackAndFinishSelf();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FileLog.logInfo(TAG, "User not confirmed");
                    dismissDialog();
                    // Example: the first "no" sees mHasGuidedOnce false and reopens the manual
                    // guide, and then the flag turns true; a second "no" reports and finishes, so
                    // the guide repeats at most once.
                    if (!mHasGuidedOnce) {
                        // 尚未引导过，重新进入手动引导
                        requestByManualGuide(new String[]{permission});
                    } else {
                        // 已经引导过，直接回调
                        callBackAndFinishSelf();
                    }
                    // Set after the branch, so the check above still reads the old value.
                    mHasGuidedOnce = true;
                }
            });
            return true;
        }
        return false;
    }

    /**
     * 需要自动引导的情况
     */
    private void requestByAutoGuide(final String[] permissions) {
        FileLog.logInfo(TAG, "requestPermission by auto guide : " + permissions[0]);
        int[] desiredPermissions = new int[1];
        // The auto guide takes numeric permission ids, so the first permission name is converted;
        // only that one permission is guided.
        desiredPermissions[0] = SolutionUtils.changeToTaijiPermission(permissions[0]);
        AutoGuide.guide(desiredPermissions, BridgeActivity.this, new AutoGuide.IAutoGuideCallback() {
            @Override
            public void onAutoGuideCallback(boolean result) {
                FileLog.logInfo(TAG, "onAutoGuideCallback : " + result);
                // On success, a custom checker records that the helper confirmed the grant. On
                // failure, or for a checker that is not custom, nothing is recorded, and every
                // case then finishes.
                if (result) {
                    IPermissionChecker permissionChecker = PermissionCheckerFactory.getPermissionChecker(permissions[0]);
                    if (permissionChecker instanceof CustomPermissionChecker) {
                        ((CustomPermissionChecker) permissionChecker).confirmByHelper();
                    }
                }
                callBackAndFinishSelf();
            }
        }, BridgeActivity.class);
    }

    /**
     * 通过系统请求权限
     */
    private void requestByM(String[] permissions) {
        FileLog.logInfo(TAG, "requestPermission by System");
        PermissionUploadUtil.requestByMUpload(permissions);
        // The system answers in onRequestPermissionsResult under REQUEST_CODE.
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**重建恢复时不再分发请求**/
        if (savedInstanceState != null) {
            // Because permissions is left null here, the onResume that follows reports and
            // finishes this recreated instance.
            return;
        }
        if (getIntent() != null
                && getIntent().getBooleanExtra(FLAG_FINISH_SELF_AND_CALLBACK, false)) {
            /**设置当前状态为完成，最后finish自己**/
            callBackAndFinishSelf();
            return;
        }
        Intent intent = getIntent();
        permissions = intent.getStringArrayExtra(DATA_PERMISSIONS);
        // A missing guide type yields -1, which dispatchPermissionRequest sends to its default
        // branch, ending the request at once.
        int permissionType = intent.getIntExtra(GUIDE_TYPE, -1);
        FileLog.logInfo(TAG, "permissionType  : " + permissionType);
        FileLog.logInfo(TAG, "permissions : " + permissions);
        dispatchPermissionRequest(permissions, permissionType);
    }

    /**
     * hasDispatch 为 true 表示已分发过请求，中途离开后再次回到此页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        FileLog.logError(TAG, "onResume " + this);
        // Skipped on the first resume after onCreate because hasDispatch is still false. After a
        // stop and return, a custom checker may still need the user's confirmation; otherwise the
        // request ends.
        if (hasDispatch && permissions != null) {
            FileLog.logInfo(TAG, "hasDispatch");
            FileLog.logInfo(TAG, "mRecheckDialog == null || !mRecheckDialog.isShowing()");
            if (showConfirmDialogForCustomChecker(permissions[0])) {
                /**条件成立弹窗必然结束此acritivity**/
            } else {
                FileLog.logInfo(TAG, "!showConfirmDialogForCustomChecker()");
                callBackAndFinishSelf();
            }
        } else if (permissions == null) {/**没有权限数据，直接结束**/
            callBackAndFinishSelf();
        }
    }

    /**
     * onstop 意味着下次进入此页面时肯定中途退出再进入（除去页面异常）
     * 所以得更新hasDispatch=true
     */
    @Override
    protected void onStop() {
        FileLog.logInfo(TAG, "onStop");
        hasDispatch = true;
        FileLog.logInfo(TAG, "!hasDispatch");
        // The dialog is dropped while stopped; onResume builds a new one if the checker still
        // wants confirmation.
        dismissDialog();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FileLog.logInfo(TAG, "onPause");
    }

    private void dispatchPermissionRequest(String[] permissionList, int guideType) {
        FileLog.logInfo(TAG, "dispatchPermissionRequest");
        // 1 uses the system dialog, 2 the manual guide and 3 the auto guide. Any other value,
        // including the -1 default, ends the request without action.
        switch (guideType) {
            case 1: //请求权限
                requestByM(permissionList);
                break;
            case 2:
                requestByManualGuide(permissionList);
                break;
            case 3:
                requestByAutoGuide(permissionList);
                break;
            default:
                callBackAndFinishSelf();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLog.logError(TAG, "onActivityResult");
        // Only a return from the manual guide needs the confirm check. The try catches a null or
        // empty permissions array, and on any error the request still ends, so the queue thread is
        // released.
        if (requestCode == REQUEST_BY_MANUAL_CODE) {
            try {
                if (showConfirmDialogForCustomChecker(permissions[0])) {
                    /**条件成立弹窗必然结束此acritivity**/
                } else {
                    callBackAndFinishSelf();
                }
            } catch (Exception e) {
                FileLog.logError(TAG, e.getMessage());
                callBackAndFinishSelf();
            }
        } else {
            callBackAndFinishSelf();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // A denial with no rationale to show is treated as "never ask again", recorded locally and
        // reported; a denial with a rationale is reported as a one-time denial, and a grant as
        // allowed. grantResults is read at the same index as permissions.
        if (permissions != null && grantResults != null) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int code = grantResults[i];
                if (code == PackageManager.PERMISSION_DENIED) {
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        //流程走到这即永远拒绝行为
                        FileLog.logError(TAG, "DENY and NEVER  : " + permission);
                        PermissionUtil.setPermissionHasDeniedAndNeverAsk(permission);
                        PermissionUploadUtil.denyAlwaysByMUpload(permission);
                    } else {
                        FileLog.logError(TAG, "DENY : " + permission);
                        PermissionUploadUtil.denyOnceByMUpload(permission);
                    }
                } else {
                    PermissionUploadUtil.allowByMUpload(permission);
                }
            }
        }
        // Reported once after the loop, whatever the results.
        callBackAndFinishSelf();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so it never closes the activity without the callback; the isFinishing
        // check avoids a second broadcast when the activity is already ending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FileLog.logInfo(TAG, "onKeyDown : KEYCODE_BACK ");
            if (!isFinishing()) {
                callBackAndFinishSelf();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * dialog弹窗
     */
    private void showUserConfirmDialog(DialogInterface.OnClickListener positiveLis,
                                       DialogInterface.OnClickListener negativeLis) {
        FileLog.logInfo(TAG, "new RecheckDialog");
        // Prevents stacking a second dialog; the caller still counts this as shown.
        if (mRecheckDialog != null && mRecheckDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, BridgeActivity.class);
        mRecheckDialog = builder
                .setMessageRes(R.string.permission_guide_recheck_dialog_title)
                .setSecondaryMessageRes(R.string.permission_guide_recheck_dialog_desc)
                .setPositiveButton(getString(R.string.permission_guide_recheck_dialog_positive),
                        positiveLis)
                .setNegativeButton(getString(mHasGuidedOnce ?
                                R.string.data_protection_neg : R.string.permission_guide_recheck_dialog_negative),
                        negativeLis)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        FileLog.logInfo(TAG, "onCancel");
                        dismissDialog();
                        callBackAndFinishSelf();//Dialog取消
                    }
                })
                .create(2);
        // Dims the activity behind the dialog by 0.4 and stops outside touches from cancelling it,
        // so only the buttons or a cancel end it.
        final WindowManager.LayoutParams params = mRecheckDialog.getWindow().getAttributes();
        params.dimAmount = 0.4f;
        mRecheckDialog.getWindow().setAttributes(params);
        mRecheckDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mRecheckDialog.setCanceledOnTouchOutside(false);
        if (mRecheckDialog.isShowing()) {
            FileLog.logError(TAG, "DIALOG IS SHOWING RETURN");
            FileLog.logInfo(TAG, "dialog is showing");
        } else {
            FileLog.logError(TAG, "DIALOG SHOW");
            mRecheckDialog.show();
        }
    }
}
