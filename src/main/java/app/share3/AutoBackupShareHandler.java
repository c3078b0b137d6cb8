/*
 * Answers remote queries about the auto-backup feature and handles outside requests to turn it on,
 * replying through a ShareCallback with a filled DataEntity. queryAutoBackupState packs the on/off
 * flag, last backup time and interval and replies with code 1. disableAutoBackup switches the
 * feature off and replies with code 2 and an empty entity. handleAutoBackupRequest opens the
 * confirmation screen in every case; the account checks in matchesLoginAndType and isSupportedType
 * only decide which usage counter is reported.
 */
package app.share3;

import android.content.Intent;
import android.os.RemoteException;

import account.AccountInfo2;
import app.AppContext;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.apps.autobackup.AutoBackupOpenAffirmActivity;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;
import app.report2.SoftUseUploadController;

import org.json.JSONException;

public class AutoBackupShareHandler {

    /**
     * If building the reply throws JSONException the method returns before the callback, so the
     * caller gets no answer at all. A null callback is allowed: the state is still read and the
     * counters are still reported.
     */
    public void queryAutoBackupState(ShareCallback callback) {
        SoftUseUploadController.reportCount(31466, false);
        DataEntity reply = new DataEntity();
        try {
            boolean isOpen = AutoBackupManager.isInBackupPeriod();
            reply.put("RESP_AUTO_BACKUP_ON", isOpen);
            if (isOpen) {
                SoftUseUploadController.reportCount(31467, false);
            } else {
                SoftUseUploadController.reportCount(31468, false);
            }
            reply.put("RESP_LAST_BACKUP_TIME", AutoBackupManager.getLastBackupTime());
            reply.put("RESP_AUTO_BACKUP_INTERVAL", AutoBackupManager.getBackupInterval());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        if (null != callback) {
            try {
                callback.onResultGot(1, reply);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * There are three paths: logged in and matching, logged in but not matching (one extra
     * counter), and not logged in. All three end in the same launchAutoBackupAffirm call.
     */
    public void handleAutoBackupRequest(int loginChanel, String openId, String opimToken, long time_stamp) {
        // 无论校验结果如何都打开确认页，只是上报的统计不同
        if (AccountInfo2.getInstance().isLogined()) {
            SoftUseUploadController.reportCount(31469, false);
            if (matchesLoginAndType(loginChanel, openId, opimToken, time_stamp)) {
                launchAutoBackupAffirm();
            } else {
                SoftUseUploadController.reportCount(31471, false);
                launchAutoBackupAffirm();
            }
        } else {
            SoftUseUploadController.reportCount(31470, false);
            launchAutoBackupAffirm();
        }
    }

    private void launchAutoBackupAffirm() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an Activity. Without it, startActivity throws.
        Intent intent = new Intent(AppContext.context, AutoBackupOpenAffirmActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FROM_QQPIMENTRY", true);
        AppContext.context.startActivity(intent);
    }

    /**
     * True only when openId equals the logged-in account string and the channel fits the current
     * account type. A null openId would throw NullPointerException here.
     */
    private boolean matchesLoginAndType(int loginChanel, String openId, String opimToken, long time_stamp) {
        if (openId.equals(AccountInfo2.getInstance().getAccount()) && isSupportedType(loginChanel)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Channel 1 accepts only account type 10, and channel 2 accepts only account type 2. For
     * example, loginChanel 2 with account type 10 returns false.
     */
    private boolean isSupportedType(int loginChanel) {
        switch (loginChanel) {
            case 1:
                if (AccountInfo2.getInstance().getAccountType() == 10) {
                    return true;
                } else {
                    return false;
                }
            case 2:
                if (AccountInfo2.getInstance().getAccountType() == 2) {
                    return true;
                } else {
                    return false;
                }
            default:
                //不支持其他类型登录打开自动备份
                return false;
        }
    }

    public void disableAutoBackup(ShareCallback callback) {
        // The setting is changed before the callback is checked, so it takes effect even when
        // callback is null or the remote call fails.
        AutoBackupManager.setAutoBackup(false);
        DataEntity reply = new DataEntity();
        if (null != callback) {
            try {
                callback.onResultGot(2, reply);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
