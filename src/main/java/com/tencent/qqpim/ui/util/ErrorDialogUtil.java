/*
 * Shows one-button warning dialogs for startup, login and network errors on a given activity. Each
 * method returns without doing anything when the activity is null or finishing, builds its message
 * from a string resource, sometimes followed by an error code, and hands it to
 * DialogManager.DialogBuilder with the warm-tip title and an OK button whose listener only
 * dismisses the dialog. The dialog is created and shown right away, so these methods must run on
 * the UI thread.
 */
package com.tencent.qqpim.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.tencent.qqpim.R;
import com.tencent.belnonor.ui.dialog.DialogManager;

/**
 * 错误提示对话框显示工具类
 */
public class ErrorDialogUtil {

    /**
     * 显示含错误码的错误提示对话框
     * 
     * @param activity 界面实例
     * @param errorCode 错误码
     */
    public static final void showErrorWithCode(final Activity activity, int errorCode) {
        // A finishing activity cannot host a new dialog window, so the call is dropped; the same
        // guard opens every method in this class.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The code is appended straight after the resource text with no separator, so code 1004
        // gives the text followed directly by 1004.
        String message = activity.getString(R.string.str_init_unkonw_err) + errorCode;
        // The builder gets the activity and its class; the title and OK label are passed as
        // resource ids.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(message).setTitleRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing is the only action; no other work runs when the user taps OK.
                        dialog.dismiss();
                    }
                });
        // create is passed 1, the value every method here uses; the returned Dialog is shown at
        // once and not kept.
        Dialog dialog = builder.create(1);
        dialog.show();

    }

    /**
     * 显示版本限制错误提示对话框
     * 
     * @param activity 界面实例
     */
    public static final void showVersionLimitDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The text is fixed; no error code is attached to the version-limit message.
        String message = activity.getString(R.string.str_init_version_limit);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(message).setTitleRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create(1);
        dialog.show();
    }

    /**
     * 显示服务器维护中提示对话框
     * 
     * @param activity 界面实例
     */
    public static final void showServiceMaintainDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // As with the version-limit dialog, only the resource text is shown.
        String message = activity.getString(R.string.str_init_service_maintain);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(message).setTitleRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create(1);
        dialog.show();
    }

    /**
     * 显示参数错误提示对话框
     * 
     * @param activity 界面实例
     */
    public static final void showArgumentErrorDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        // Here the resource id goes to the builder through setMessageRes instead of being resolved
        // first, so the builder loads the text itself.
        builder.setMessageRes(R.string.str_init_argument_err)
                .setTitleRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create(1);
        dialog.show();
    }

    /**
     * 显示网络故障提示对话框
     * 
     * @param activity 界面实例
     */
    public static final void showNetworkFailDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        // The resource id is passed through as in showArgumentErrorDialog.
        builder.setMessageRes(R.string.str_login_error_network_fail)
                .setTitleRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create(1);
        dialog.show();
    }

    /**
     * 显示未知错误提示对话框
     * 
     * @param activity 界面实例
     */
    public static final void showLoginUnknownErrorDialog(final Activity activity, int errorCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Uses the login-specific unknown-error text and appends the code as in showErrorWithCode;
        // for example, code 7 ends the message with 7.
        String message = activity.getString(R.string.str_init_nuknow_err_login) + errorCode;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(message).setTitleRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create(1);
        dialog.show();

    }

    /**
     * 显示未获取到IMEI提示对话框
     * 
     * @param activity 界面实例
     * @param errorCode 错误码
     */
    public static final void showNoImeiDialog(final Activity activity, int errorCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The message is the resource text alone, with nothing appended.
        String message = activity.getString(R.string.no_imei_login_tips);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(message).setTitleRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create(1);
        dialog.show();

    }

    /**
     * 显示空的服务器响应提示对话框
     * 
     * @param activity 界面实例
     * @param errorCode 错误码
     */
    public static final void showEmptyResponseDialog(final Activity activity, int errorCode) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Same shape as showNoImeiDialog: the resource text only.
        String message = activity.getString(R.string.result_response_empty);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(message).setTitleRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        Dialog dialog = builder.create(1);
        dialog.show();

    }
}
