/*
 * Shows five fixed error dialogs, each headed by the same warm-tip string and carrying one OK
 * button. Every method first drops the request when the activity is null or finishing, then fills
 * a DialogBuilder and shows the dialog it creates. The methods differ only in the detail text and
 * whether it is passed as a string or a resource id.
 */
package app.ui.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;

/**
 * 异常状态弹窗逻辑
 */
public class ErrorDialogs {

    /**
     * 未知错误对话框
     */
    public static void showUnknownError(final Activity activity, int reason) {
        // Nothing is shown for a missing or finishing activity, and no error reaches the caller.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The numeric reason is appended straight after the text with no separator, e.g. reason 7
        // yields the unknown-error string followed by "7".
        String errorMsg = activity.getString(R.string.str_init_unkonw_err) + reason;

        DialogBuilder builder = new DialogBuilder(activity, activity.getClass());
        builder.setSecondaryMessage(errorMsg)
                .setMessageRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK button only dismisses; no follow-up such as closing the activity
                        // is taken.
                        dialog.dismiss();
                    }
                });

        builder.create(1).show();
    }

    /**
     * 版本过低对话框
     */
    public static void showVersionLimit(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Unlike the unknown-error dialog, no code is appended; the text comes straight from the
        // resource.
        String errorMsg = activity.getString(R.string.str_init_version_limit);

        DialogBuilder builder = new DialogBuilder(activity, activity.getClass());
        builder.setSecondaryMessage(errorMsg)
                .setMessageRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create(1).show();
    }

    /**
     * 服务器维护对话框
     */
    public static void showServiceMaintain(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Same shape as the version-limit dialog; only the maintenance text differs.
        String errorMsg = activity.getString(R.string.str_init_service_maintain);

        DialogBuilder builder = new DialogBuilder(activity, activity.getClass());
        builder.setSecondaryMessage(errorMsg)
                .setMessageRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create(1).show();
    }

    /**
     * 请求参数错误对话框
     */
    public static void showArgumentError(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        DialogBuilder builder = new DialogBuilder(activity, activity.getClass());
        // Here the detail is given as a resource id, so the builder resolves it rather than the
        // caller.
        builder.setSecondaryMessageRes(R.string.str_init_argument_err)
                .setMessageRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create(1).show();
    }

    /**
     * 网络错误对话框
     */
    public static void showNetworkError(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        DialogBuilder builder = new DialogBuilder(activity, activity.getClass());
        // The network-failure text is reused from the login strings.
        builder.setSecondaryMessageRes(R.string.str_login_error_network_fail)
                .setMessageRes(R.string.str_warmtip_title)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create(1).show();
    }
}
