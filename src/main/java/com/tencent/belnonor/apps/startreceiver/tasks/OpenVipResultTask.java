/*
 * Reacts to a VIP purchase result: it reads the level, expiry in seconds and source from the
 * Intent, then refreshes storage info. If the refreshed expiry differs both from the passed expiry
 * and from the last one announced, it broadcasts FILE_VIP_CHARGE_SUCCESS within this app with the
 * level, the source and a month count.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;

import app.AppContext;
import com.tencent.belnonor.file.ui.receiver.FileVipChargeSuccessReceiver;
import com.tencent.wscl.wslib.platform.FileLog;
import storage.StorageInfo;
import storage.StorageManager2;

public class OpenVipResultTask extends BgTaskBase {

    private static final String TAG = OpenVipResultTask.class.getSimpleName();
    private StorageInfo.VipLevel mVipLevel;
    private long mVipExpireTime;//单位为秒
    private int mVipSource;
    public static final String VIP_LEVEL = "VIP_LEVEL";
    public static final String VIP_EXPIRE = "VIP_EXPIRE";
    public static final String VIP_SOURCE = "VIP_SOURCE";
    /**
     * Static, so it outlives each task instance; it holds the expiry date of the last success
     * broadcast and blocks a repeat broadcast for the same date.
     */
    private static long mLastVipExpireTime = 0;


    public OpenVipResultTask(int task, Object param) {
        super(task, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    @Override
    public void run() {

        FileLog.logInfo(TAG, "OpenVipResultTask run");
        try {
            // Any failure here, such as a null or non-Intent parameter, ends the task with no
            // refresh. Missing extras simply default to 0.
            Intent intent = (Intent) mParam;
            mVipLevel = StorageInfo.VipLevel.fromInt(intent.getIntExtra(VIP_LEVEL, 0));
            mVipExpireTime = intent.getLongExtra(VIP_EXPIRE, 0);
            mVipSource = intent.getIntExtra(VIP_SOURCE, 0);
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
            return;
        }
        FileLog.logInfo(TAG, mVipLevel + ":" + mVipLevel + "  mVipExpireTime:" + mVipExpireTime + " mLastVipExpireTime:" + mLastVipExpireTime + " mVipSource:" + mVipSource);
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(final StorageInfo account) {
                if (account != null) {
                    FileLog.logInfo(TAG, "account.expireData:" + account.expireDate + "  mVipExpireTime:" + mVipExpireTime + " mLastVipExpireTime:" + mLastVipExpireTime + " month:" + (int)((account.expireDate - mVipExpireTime)/86400)/31);
                    // Both checks must pass. An expiry equal to the passed value means the refresh
                    // shows no change, and one equal to mLastVipExpireTime was already broadcast
                    // by an earlier run.
                    if (account.expireDate != mVipExpireTime && mLastVipExpireTime != account.expireDate) {
                        FileLog.logInfo(TAG, "sendBroadcast ");
                        mLastVipExpireTime = account.expireDate;
                        final Intent intent = new Intent("com.tencent.belnonor.action.FILE_VIP_CHARGE_SUCCESS");
                        // setPackage limits delivery to receivers in this app.
                        intent.setPackage(AppContext.context.getPackageName());
                        intent.putExtra(FileVipChargeSuccessReceiver.EXTRA_USER, mVipLevel);
                        intent.putExtra(FileVipChargeSuccessReceiver.EXTRA_SOURCE, mVipSource);
                        // Months are whole days of difference divided by 31, truncated twice. For
                        // example, a gap of 5,356,800 seconds is 62 days, giving 2, while a 30-day
                        // gap gives 0.
                        intent.putExtra(FileVipChargeSuccessReceiver.EXTRA_MONTH,(int)((account.expireDate - mVipExpireTime)/86400)/31);
                        AppContext.context.sendBroadcast(intent);
                    }
                }
            }
        });
    }
}
