/*
 * Shows the dialog that guides the user to grant permissions in settings. showDialog first picks
 * the message, then on the main thread builds and shows a dialog with one positive button and,
 * when cancelling is enabled, a cancel listener. The config callbacks run on the background
 * executor, while each show, click and cancel is also reported through PermissionUploadUtil.
 */
package com.tencent.belnonor.permission.rationale.authorized;

import executor.BackgroundExecutor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.StringRes;

import app.AppContext;
import app.util4.MainThread2;

import com.tencent.belnonor.permission.R;
import com.tencent.belnonor.permission.upload.PermissionUploadUtil;
import com.tencent.belnonor.permission.utils.PermissionUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导去设置中授权 的弹窗 管理
 */
public class AuthorizedManager {

    private static final String TAG = AuthorizedManager.class.getSimpleName();

    public static void showDialog(final Activity activity, final AuthorizedConfig config, List<String> deniedPermissons) {

        // A blank mMessage makes the text come from the resource format filled with the denied
        // permission categories; otherwise the configured text is used as is. This runs on the
        // caller's thread, before the hop to the main thread.
        CharSequence msg = StringUtil.isBlank(config.mMessage)  ? getRationaleMsg(config.mMessageWithDeniedPermissions, deniedPermissons) : config.mMessage;
        final CharSequence finalMessageRationale = msg;
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FileLog.logInfo(TAG, "showDialog");
                // The activity may finish between posting and running, so nothing is shown for a
                // missing or finishing activity.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // The click handler sends onNext to the background executor and reports the click
                // right away on the main thread, so the report can happen before onNext runs. The
                // cancel listener is passed only when mCancelEnable is true.
                final Dialog contactDialog = createContactAuthorizeTipsDialog(activity, config.mTitle, finalMessageRationale, config.mBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {

                                FileLog.logInfo(TAG, "AuthorizedDialog : next");
                                if (config.mIAuthorizedCallback != null) {
                                    config.mIAuthorizedCallback.onNext();
                                }
                            }
                        });

                        PermissionUploadUtil.authorizedDialogClick2AuthorizeUpload(activity);
                    }
                }, config.mCancelEnable ? new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                        dialogInterface.dismiss();
                        FileLog.logInfo(TAG, "AuthorizedDialog : onCancel");
                        FileLog.logInfo(TAG, "onCancel");

                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {

                                if (config.mIAuthorizedCallback != null) {
                                    config.mIAuthorizedCallback.onCancel();
                                }
                            }
                        });

                        PermissionUploadUtil.authorizedDialogCancelUpload(activity);
                    }
                } : null);

                // Outside touches and the back key do not cancel the dialog, so it is normally
                // left through its positive button.
                contactDialog.setCanceledOnTouchOutside(false);
                contactDialog.setCancelable(false);
                contactDialog.show();
                PermissionUploadUtil.showAuthorizedDialogUpload(activity);
            }
        });
    }

    private static Dialog createContactAuthorizeTipsDialog(Activity activity, String title, CharSequence message, String btn,
                                                           final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnCancelListener onCancelListener) {

        // The builder gets the title, message, a fixed icon, a single positive button and the
        // cancel listener, which may be null.
        DialogManager.DialogBuilder mBuilder = new DialogManager.DialogBuilder(activity, AuthorizedConfig.class);
        mBuilder.setTitle(title)
                .setMessage(message)
                .setIconRes(R.drawable.permission_dialog_img)
                .setPositiveButton(btn, positiveListener)
                .setOnCancelListener(onCancelListener);
        return mBuilder.create(8);
    }

    private static String getRationaleMsg(@StringRes int messageWithDeniedPermissionsRes, List<String> permissionsWillDeny) {

        FileLog.logInfo(TAG, "getRationaleMsg");

        SpannableStringBuilder mStringBuilder = new SpannableStringBuilder("");
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#009ad6"));
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#000000"));
        List<String> listPermissions = new ArrayList<>();
        // Each permission is mapped to its category and repeats are dropped in first-seen order,
        // so two permissions in the same category are named once.
        for (String permission : permissionsWillDeny) {
            if (listPermissions.contains(PermissionUtil.getPermissionCategory(permission))) {
                continue;
            }
            listPermissions.add(PermissionUtil.getPermissionCategory(permission));
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Items before the last two are followed by "、", the second-to-last by the localized "and"
        // string, and the last by nothing. For example, categories A, B, C give "A、B" + and + "C";
        // one category gives just "A"; no categories give an empty string.
        for (int i = 0; i < listPermissions.size(); i++) {
            stringBuilder.append(listPermissions.get(i));
            if (i < listPermissions.size() - 2) {
                stringBuilder.append("、");
            } else if (i == listPermissions.size() - 2) {
                stringBuilder.append(AppContext.context.getString(R.string.str_and));
            }
        }

        // The joined category text fills the single placeholder of the given message resource.
        return AppContext.context.getString(messageWithDeniedPermissionsRes, stringBuilder);
    }
}
