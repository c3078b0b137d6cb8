/*
 * Checks for a newer app version and reacts to the result. softCheckUpdate decides whether to
 * query, then starts a SoftUpdateInteract request and passes itself as the observer; the three
 * handle methods take the outcome: a parameter error, no reply, or a reply. A user-started check
 * shows a loading dialog and reports every outcome by toast, while an automatic check stays silent
 * unless there is an update to offer. isTriggerByUser is shared state, set on each check and read
 * by every callback, so it always reflects the most recent call.
 */
package com.tencent.transfer.ui.bussiness;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;

import com.tencent.transfer.apps.serverinteract.IServerInteractObsv;
import com.tencent.transfer.apps.serverinteract.SoftUpdateInteract;
import com.tencent.transfer.apps.serverinteract.SoftUpdateInteract.SoftUpdateResult;
import com.tencent.transfer.tool.ResourceIdUtils;
import com.tencent.transfer.ui.ChooseActivity;
import com.tencent.transfer.ui.util.DialogUtil;
import com.tencent.transfer.ui.util.ToastUtil;
import com.tencent.transferwscl.wslib.platform.SharePrefUtil;
import com.tencent.wscl.common.util.UrlUtil;
import com.tencent.wscl.common.util.LogUtil;

/**
 * 软件更新检测及提示
 *
 */
public class SoftUpdateLogic implements IServerInteractObsv {

    private static final String TAG = "SoftUpdateLogic";

    /**
     * Seven days in milliseconds: 1000*60*60*24*7 = 604,800,000, which fits in an int, so the
     * product does not overflow before it is widened to long.
     */
    private static final long UPDATE_CHECKTIME_INTERVAL = 1000 * 60 * 60 * 24 * 7;

    /**
     * 上下文
     */
    Context context = null;

    /**
     * 软件更新检测
     **/
    private SoftUpdateInteract softUpdate = null;

    /**
     * 软件更新过程框
     */
    private ProgressDialog loadingDialog = null;

    /**
     * 是否用户触发的检测
     */
    boolean isTriggerByUser = false;

    public SoftUpdateLogic(Context context) {
        this.context = context;
    }


    /**
     * 软件版本检测
     */
    public void softCheckUpdate(boolean isTriggerByUser) {
        // The callbacks run later and learn from this field whether to show toasts, so a second
        // call before the first reply overwrites the mode for both.
        this.isTriggerByUser = isTriggerByUser;

        // For a user-triggered check isNeedUpdate always returns true, so a loading dialog is
        // always followed by a request.
        if (isTriggerByUser) {
            showLoading();
        }
        if (isNeedUpdate(isTriggerByUser)) {
            if (softUpdate == null) {
                softUpdate = new SoftUpdateInteract();
            }
            softUpdate.checkSoftUpdateASync(isTriggerByUser, this);
        }
    }

    /**
     * An automatic check runs only when more than the interval has passed since the stored time.
     * With nothing stored, the default 0 makes the gap the whole current epoch time, so the first
     * check runs. The key is written only when the user declines an optional update; declining at
     * time T suppresses automatic checks until T + 604,800,000 ms.
     */
    private boolean isNeedUpdate(boolean isTriggerByUser) {
        if (isTriggerByUser) {
            return true;
        }
        // 如果不是用户触发，则检查checktime
        return (System.currentTimeMillis() - SharePrefUtil.getLong("key_last_update_check_time", 0L))
                > UPDATE_CHECKTIME_INTERVAL;
    }

    /**
     * SoftUpdate 参数输入错误
     */
    @Override
    public void handleParamError() {
        // Only user-started checks close the loading dialog and show a toast; automatic failures
        // are dropped.
        if (isTriggerByUser) {
            dismissWaitingDialog();

            int errorParamResID = ResourceIdUtils
                    .getStringResIDByName(context, "transfer_soft_update_error_param");
            ToastUtil.showToastShort(context.getString(errorParamResID));
        }
        // 非用户触发，不显示错误
    }

    /**
     * SoftUpdate http服务访问失败，即无回包
     */
    @Override
    public void handleHttpServiceFail() {
        if (isTriggerByUser) {
            dismissWaitingDialog();

            int errorNetResID = ResourceIdUtils.getStringResIDByName(context, "transfer_soft_update_error_net");
            ToastUtil.showToastShort(context.getString(errorNetResID));
        }
        // 非用户触发，不显示错误
    }

    /**
     * SoftUpdate http服务返回成功
     */
    @Override
    public void handleHttpServiceSucc(Object result) {
        if (isTriggerByUser) {
            dismissWaitingDialog();
        }
        // The result must be a SoftUpdateResult, because any other type throws ClassCastException
        // at this cast.
        SoftUpdateResult updateResult = (SoftUpdateResult) result;
        // 1：建议更新，2：强制更新
        if (updateResult.getUpdateType() == 1
                || updateResult.getUpdateType() == 2) {
            showNewVersionForUpdate(updateResult);
        } else {
            if (isTriggerByUser) {
                showNoNeedUpdate();
            }
            // 非用户触发，不显示无需更新
        }
    }

    /**
     * 显示 loading 对话框
     */
    private void showLoading() {
        // A new dialog is built only when none is on screen, so repeated taps do not stack loading
        // dialogs.
        if (null == loadingDialog || !loadingDialog.isShowing()) {
            int loadingResID = ResourceIdUtils.getStringResIDByName(context, "transfer_soft_update_loading");
            loadingDialog = DialogUtil.showLoadingDialog(context, context.getString(loadingResID), true, true, null);
            // Back can cancel the dialog but a touch outside cannot. Cancelling does not stop the
            // request, and the later dismiss call then finds the dialog not showing.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
        }
    }

    /**
     * 取消等待框
     */
    private void dismissWaitingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 已经是最新版本
     */
    private void showNoNeedUpdate() {
        // 用户触发才显示
        if (isTriggerByUser) {
            int noUpdateResID = ResourceIdUtils.getStringResIDByName(context, "transfer_soft_update_no_update");
            ToastUtil.showToastShort(context.getString(noUpdateResID));
        }
    }

    /**
     * 弹出版本更新提示
     */
    private void showNewVersionForUpdate(final SoftUpdateResult result) {
        final boolean isForceUpdate = result.getUpdateType() == 2
                ? true : false;
        int exitResID = ResourceIdUtils.getStringResIDByName(context, "transfer_soft_update_exit");
        int cancelResID = ResourceIdUtils.getStringResIDByName(context, "transfer_cancel");
        final String cancelString = isForceUpdate ? context.getString(exitResID) : context.getString(cancelResID);
        // For a forced update, a click opens ChooseActivity with CLEAR_TOP and a marker extra. The
        // url extra holds the new version url only when the clicked id is the positive button, and
        // an empty string otherwise.
        DialogInterface.OnClickListener okClickLister = isForceUpdate ? new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(context, ChooseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from_force_update", true);
                intent.putExtra("force_update_url", id == Dialog.BUTTON_POSITIVE ? result.getNewVersionUrl() : "");
                context.startActivity(intent);
            }
        } : new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // For an optional update, the positive button opens the download url. The negative
                // button records the current time, so automatic checks stay quiet for the
                // interval.
                if (i == Dialog.BUTTON_POSITIVE) {
                    UrlUtil.openUrl(result.getNewVersionUrl(), context);
                } else if (i == Dialog.BUTTON_NEGATIVE) {
                    if(!isForceUpdate) {
                        // 对于可选更新，用户点击取消后，记录时间，下次超出一段时间才再次提示
                        SharePrefUtil.setLong("key_last_update_check_time", System.currentTimeMillis());
                    }
                }
            }
        };
        // Any error while building or showing the prompt is logged and swallowed, so the user sees
        // no prompt at all.
        try {
            int iconResID = ResourceIdUtils.getDrawableResIDByName(context, "transfer_down");
            int okResID = ResourceIdUtils.getStringResIDByName(context, "transfer_soft_update_download");
            Dialog dialog = DialogUtil.showCustomDialog(context, "", "", result.getNewFeature(), iconResID,
                    context.getString(okResID),
                    cancelString, okClickLister, null, false, Gravity.CENTER);
            if (isForceUpdate) {
                dialog.setCancelable(false);
            }
            dialog.show();
        } catch (Throwable e) {
            LogUtil.e(TAG, "showNewVersionForUpdateO() ! dialog show exception" + e.toString());
        }
    }
}
