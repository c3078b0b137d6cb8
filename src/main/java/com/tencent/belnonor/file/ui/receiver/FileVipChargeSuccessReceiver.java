/*
 * Reacts to a charge-success broadcast. For every intent it logs the user, month and source extras
 * and files usage reports keyed by user type and plan length. Only when the action matches the
 * charge-success string does it go further: it sends the pending key from ChargeSourceHolder,
 * shows a toast, refreshes storage and backup state, posts a sticky event, flushes queued uploads
 * and, for the share-space source, counts one more event.
 */
package com.tencent.belnonor.file.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import model.CallbackHolder;

import org.greenrobot.eventbus.EventBus;

import app.util4.ToastHelper;

import app.filesearch.BackupManager;

import app.report2.SoftUseUploadController;

import storage.TipType;

public class FileVipChargeSuccessReceiver extends BroadcastReceiver {


    /**
     * Intent extra keys. They are public and non-final, so other code can read them when building
     * the intent.
     */
    public static String EXTRA_USER = "USER";
    public static String EXTRA_MONTH = "MONTH";
    public static String EXTRA_SOURCE = "SOURCE";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Missing extras default to -1 for user and month and 0 for source. A value of -1 falls to
        // the default branches below, so only the two combined reports fire.
        int user = intent.getIntExtra(EXTRA_USER, -1);
        int month = intent.getIntExtra(EXTRA_MONTH, -1);
        int source = intent.getIntExtra(EXTRA_SOURCE, 0);

        FileLog.logInfo(FileVipChargeSuccessReceiver.class.getSimpleName(), "onReceive user :  " + user + "   month : " + month + "   source : " + source);

        // These two reports run before the action check, so every intent delivered here is
        // counted, whatever its action.
        SoftUseUploadController.reportStringParams(36113, false, String.valueOf(user), String.valueOf(month));
        SoftUseUploadController.reportStringParams(36922, false, String.valueOf(user), String.valueOf(month), String.valueOf(source));

        // For user 0 or user 1, months 1, 3, 6 and 12 each count a plan-specific event and a
        // shared per-length event, and every month then counts two per-user events. For example,
        // user 1 with month 3 counts 36104, 36111, 36157 and 36159. Any other month still counts
        // the two per-user events.
        switch (user) {
            case 0:
                switch (month) {
                    case 1:
                        SoftUseUploadController.reportCount(36100, false);
                        SoftUseUploadController.reportCount(36110, false);
                        break;
                    case 3:
                        SoftUseUploadController.reportCount(36101, false);
                        SoftUseUploadController.reportCount(36111, false);
                        break;
                    case 6:
                        SoftUseUploadController.reportCount(36404, false);
                        SoftUseUploadController.reportCount(36402, false);
                        break;
                    case 12:
                        SoftUseUploadController.reportCount(36102, false);
                        SoftUseUploadController.reportCount(36112, false);
                        break;
                    default:
                        break;
                }
                SoftUseUploadController.reportCount(36155, false);
                SoftUseUploadController.reportCount(36159, false);
                break;
            case 1:
                switch (month) {
                    case 1:
                        SoftUseUploadController.reportCount(36103, false);
                        SoftUseUploadController.reportCount(36110, false);
                        break;
                    case 3:
                        SoftUseUploadController.reportCount(36104, false);
                        SoftUseUploadController.reportCount(36111, false);
                        break;
                    case 6:
                        SoftUseUploadController.reportCount(36403, false);
                        SoftUseUploadController.reportCount(36402, false);
                        break;
                    case 12:
                        SoftUseUploadController.reportCount(36105, false);
                        SoftUseUploadController.reportCount(36112, false);
                        break;
                    default:
                        break;
                }
                SoftUseUploadController.reportCount(36157, false);
                SoftUseUploadController.reportCount(36159, false);
                break;
            default:
                break;
        }



        Log.i("FileVipChargeSuccessReceiver", "onReceive: " + action);
        // Everything below runs only for this exact action string; a missing action compares as a
        // non-match.
        if ("com.tencent.belnonor.action.FILE_VIP_CHARGE_SUCCESS".equals(StringUtil.nullToEmpty(action))) {
            // Sends and clears any key stored earlier through setReportKey, so the purchase is
            // attributed to that source at most once.
            ChargeSourceHolder.getInstance().report();
            ToastHelper.showToast("充值成功");
            BackupManager.getInstance().refreshStorageAndBackup(TipType.fromInt(source));
            // Posted sticky, so a subscriber that registers after this broadcast still receives
            // the last CallbackHolder.
            EventBus.getDefault().postSticky(new CallbackHolder(TipType.fromInt(source)));

            SoftUseUploadController.flushUploads();

            // source is mapped through TipType.fromInt again here. Only the SHARE_SPACE result
            // adds event 37858, and that count is made after flushUploads has already been called.
            reportShareSpaceSource(TipType.fromInt(source));
        }

    }

    private void reportShareSpaceSource(TipType tipType) {
        if (tipType == TipType.SHARE_SPACE) {
            SoftUseUploadController.reportCount(37858, false);
        }
    }
}
