/*
 * Requests all-files storage access and reports the outcome through a PermissionRequest callback.
 * Callers chain callback, setPermissionRequestBuilder and setRequestCode, then call Request with
 * an Activity. Request answers at once when access is already held, shows the scene-23 notice
 * dialog on Android 11 and later, and below that hands off to the supplied builder, denying when
 * none was given. Confirming the dialog opens the system all-files settings page for this package.
 */
package com.tencent.belnonor.permission;

import app.report2.SoftUseUploadController;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.permission.sensitiveinfo.ISensitiveInfoNotifyDialogListener;
import com.tencent.belnonor.permission.sensitiveinfo.SensitiveInfoNotifyUtil;

import java.util.ArrayList;

/**
 * 所有文件权限请求
 */
public class StoragePermissionRequest {
    private static final String TAG = "StoragePermissionRequest";
    /**
     * 所有文件权限返回结果
     */
    public static final int REQUEST_CODE_ALL_FILE_MANAGER = 7876;

    /**
     * 普通权限请求
     */
    public PermissionRequest.PermissionRequestBuilder mPermissionRequestBuilder;

    /**
     * 请求回调
     */
    private PermissionRequest.IPermissionRequestCallback mCallback;

    /**
     * 请求代码
     */
    private int mRequestCode = 0;

    public StoragePermissionRequest callback(PermissionRequest.IPermissionRequestCallback callback) {
        mCallback = callback;
        return this;
    }

    /**
     * 设置Android11以下的权限请求
     */
    public StoragePermissionRequest setPermissionRequestBuilder(
            PermissionRequest.PermissionRequestBuilder permissionRequestBuilder) {
        mPermissionRequestBuilder = permissionRequestBuilder;
        return this;
    }

    /**
     * 如果需要回调，则设置请求代码
     */
    public StoragePermissionRequest setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    /**
     * 请求
     */
    public void Request(Activity activity) {
        // 已授权则直接调用回调
        if (PermissionChecker.isHaveFileMangerPermission()) {
            allowCallback();
            return;
        }

        // From API 30 this access is granted on a settings page, not through a runtime prompt, so
        // the notice dialog leads there; the early return keeps the builder path from also
        // running.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 弹窗提示用户赋予权限
            showDialog(activity);
            return;
        }

        // 小于android11需要自己传入权限说明
        if (mPermissionRequestBuilder == null) {
            denyCallback();
            return;
        }
        // mCallback is not handed to the builder here, so on this path the outcome reaches
        // whatever callback the builder was configured with.
        mPermissionRequestBuilder.build().request();
    }

    private void allowCallback() {
        if (mCallback == null) {
            return;
        }
        mCallback.onAllowed();
    }

    private void denyCallback() {
        if (mCallback == null) {
            return;
        }
        // Denials from this class carry an empty list, never named permissions.
        mCallback.onDenied(new ArrayList<>());
    }

    /**
     * Reports the same counter on showing and on confirm; scene 23 is the entry
     * SensitiveInfoData.getSceneData fills with the all-file guide title, description and confirm
     * label.
     */
    private void showDialog(Activity activity) {
        // 文件权限
        SoftUseUploadController.reportCount(39227, false);
        SensitiveInfoNotifyUtil.showDialog(activity, 23, new ISensitiveInfoNotifyDialogListener() {
            @Override
            public void onConfirm(boolean isNeverAsk, Dialog dialog) {
                // 点击确定，立刻申请权限，记录打点
                SoftUseUploadController.reportCount(39227, false);
                // SensitiveInfoNotifyDialog always passes false here, so in that flow the dialog
                // is dismissed before settings open. onConfirm calls neither allowCallback nor
                // denyCallback.
                if (!isNeverAsk) {
                    dialog.dismiss();
                }
                requestAllFileManger(activity);
            }

            @Override
            public void onCancelClick(Dialog dialog) {
                dialog.dismiss();
                // 取消
                SoftUseUploadController.reportCount(39228, false);
                // Cancel and close both count as a denial and report the same counter.
                denyCallback();
            }

            @Override
            public void onCloseClick(Dialog dialog) {
                dialog.dismiss();
                // 取消
                SoftUseUploadController.reportCount(39228, false);
                denyCallback();
            }
        }, true);
    }

    /**
     * 跳转到所有文件访问权限设置页
     */
    private void requestAllFileManger(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        //获取所有文件访问权限
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        // Any value above zero goes to startActivityForResult, so the activity receives the
        // settings result under that code; 0 or a negative value starts the page with no result.
        if (mRequestCode > 0) {
            activity.startActivityForResult(intent, mRequestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}
