package com.tencent.qqpim.apps.mpermission.rationale.authorized;

import executor.BackgroundExecutor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.tencent.commonutil.dialog.ContactAuthorizeDialog;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.mpermission.upload.PermissionUploadUtil;
import com.tencent.qqpim.apps.mpermission.utils.PermissionUtil;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtils;

import java.util.ArrayList;
import java.util.List;

import app.util4.MainThread2;

import bratetec.AppContextHolder;

public class AuthorizedManager {
    private static final String TAG = AuthorizedManager.class.getSimpleName();

    /**
     * Shows the authorization dialog on the main thread. Nothing is shown if the activity is null
     * or finishing when the post runs.
     */
    public static void showDialog(final Activity activity, final AuthorizedConfig config, List<String> permissionList) {
        // Built on the caller's thread. An empty mMessage switches to text formatted from
        // mMessageWithDeniedPermissions and the permission list.
        final CharSequence msg = StringUtils.isEmpty(config.mMessage) ? getRationaleMsg(config.mMessageWithDeniedPermissions, permissionList) : config.mMessage;
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "showDialog");

                if(activity!=null && !activity.isFinishing()){
                    Dialog dialog = createContactAuthorizeTipsDialog(
                            activity,
                            config.mTitle,
                            msg,
                            config.mBtn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // onNext runs on a background thread, so callbacks must not
                                    // touch views directly.
                                    BackgroundExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            Logger.i(TAG, "AuthorizedDialog : next");
                                            if (config.mIAuthorizedCallback != null) {
                                                config.mIAuthorizedCallback.onNext();
                                            }
                                        }
                                    });

                                    // The click is uploaded on the main thread right away, without
                                    // waiting for onNext.
                                    PermissionUploadUtil.authorizedDialogClick2AuthorizeUpload(activity);
                                }
                            },
                            config.mCancelEnable ? new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    Logger.i(TAG, "AuthorizedDialog : onCancel");
                                    Logger.i(TAG, "onCancel");
                                    // onCancel also runs on a background thread, not on the main
                                    // thread.
                                    BackgroundExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(config.mIAuthorizedCallback!=null){
                                                config.mIAuthorizedCallback.onCancel();
                                            }
                                        }
                                    });

                                    PermissionUploadUtil.authorizedDialogCancelUpload(activity);
                                }
                            } : null

                    );
                    // The cast relies on createContactAuthorizeTipsDialog returning a
                    // ContactAuthorizeDialog. The content is rebuilt from the same rationale text
                    // as msg.
                    if(StringUtils.isEmpty(config.mMessage)){
                        ((ContactAuthorizeDialog)dialog).setContent(getRationaleMsg(config.mMessageWithDeniedPermissions, permissionList));
                    }
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();

                    // Recorded only after the dialog has actually been shown.
                    PermissionUploadUtil.showAuthorizedDialogUpload(activity);
                }
            }
        });
    }

    private static Dialog createContactAuthorizeTipsDialog(Activity mActivity, String title, CharSequence message, String positiveText, DialogInterface.OnClickListener ocl, DialogInterface.OnCancelListener onCancelListener) {
        DialogBuilder builder = null;
        Dialog dl = null;
        builder = new DialogBuilder(mActivity, AuthorizedConfig.class);
        builder.setTitle(title).setMessage(message).setPositiveButton(positiveText, ocl).setOnCancelListener(onCancelListener);
        dl = builder.create(12);
        return dl;
    }

    /**
     * Requires msgId to be a string resource that takes one format argument.
     */
    private static SpannableString getRationaleMsg(final int msgId, List<String> permissionList) {
        Logger.i(TAG, "getRationaleMsg");
        SpannableStringBuilder style = new SpannableStringBuilder("");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#009ad6"));
        ForegroundColorSpan colorGraySpan = new ForegroundColorSpan(Color.parseColor("#000000"));

        List<Integer> permissionCategoryList = new ArrayList<>();
        // Collects each category once, in first-seen order, so several permissions in one category
        // count as one.
        for (String permission : permissionList) {
            if (permissionCategoryList.contains(PermissionUtil.getPermissionCategory(permission))) {
                continue;
            } else {
                permissionCategoryList.add(PermissionUtil.getPermissionCategory(permission));
            }
        }

        StringBuilder msgAppend = new StringBuilder();
        // Only separators are appended: "、" for each index below size - 2 and the str_and text at
        // index size - 2. For example, three categories give "、" followed by str_and, while one
        // category gives an empty string.
        for (int i = 0; i < permissionCategoryList.size(); i++) {
            if (i < permissionCategoryList.size() - 2) {
                msgAppend.append("、");
            }else if (i == permissionCategoryList.size() - 2) {
                msgAppend.append(AppContextHolder.context.getString(R.string.str_and));
            }
        }
        SpannableString ss = new SpannableString(AppContextHolder.context.getString(msgId,msgAppend));
        return ss;

    }
}
