/*
 * Scans for SMS that can be cleaned as one device-check step, and opens the SMS cleanup screen as
 * its result. executeCheck calls scheduleTimeout before the scan and cancelTimeout after it. It
 * times the scan with PerfTracker and uses the same 30-minute window on D_L_T_M_C_S_S as
 * DoctorDetectNewTask. If onTimeout fires, it sets the cancel flag on the shared SmsCleanupHelper.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.belnonor.apps.smscleanup.SmsCleanupFragmentActivity;
import com.tencent.qqpim.apps.smscleanup.cache.SmsCleanupHelper;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Logger;

/**
 * 设备检测:检查可清理的短信
 */
public class SmsCleanupTask extends DoctorTask {

    private static final String TAG = SmsCleanupTask.class.getSimpleName();

    public SmsCleanupTask(Checker checker) {
        super(checker);
        this.taskType = 6;
    }

    @Override
    public CheckContext executeCheck() {
        scheduleTimeout();
        PerfTracker.begin("doctor_detect_sms_scan");
        CheckContext checkInfo = new CheckContext();
        checkInfo.total = 6;
        checkInfo.max = 0;
        Logger.i("SmsCleanupHelper", "detect task start!!");
        // SmsCleanupHelper scans only once 30 minutes have passed since the stored time, or when
        // none is stored. Otherwise skipped is false and no scan is done.
        if (PreferenceStore.getInstance().getLong("D_L_T_M_C_S_S", 0L) + 1800000L < System.currentTimeMillis()) {
            checkInfo.skipped = SmsCleanupHelper.getInstance().hasSmsToClean(ContextHolder.context);
        } else {
            checkInfo.skipped = false;
        }
        Logger.i("SmsCleanupHelper", "detect task end!!" + checkInfo.skipped);
        PerfTracker.report("doctor_detect_sms_scan", 30588, true, "BelnoNor_App_Inner_Sms_Scan_Performance");
        cancelTimeout();
        return checkInfo;
    }

    @Override
    public void startResultActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SmsCleanupFragmentActivity.class);
        // The same extra, set to true, is sent by SoftwareUpdateTask. The result returns to the
        // caller under requestCode.
        intent.putExtra("JUMP_From_DETECT_ACTIVITY", true);
        activity.startActivityForResult(intent, requestCode);

    }

    @Override
    public void onTimeout() {
        // 中断逻辑处理
        Logger.i(TAG, "CheckHasSmsToClean4DetectTask stop()");
        // The flag lives on the shared helper instance, and nothing in this class sets it back to
        // false.
        SmsCleanupHelper.getInstance().setCancelled(true);
    }

}
