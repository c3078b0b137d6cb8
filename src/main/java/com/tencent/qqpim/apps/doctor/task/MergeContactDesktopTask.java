/*
 * Desktop check throttled by the D_L_T_M_C_S timestamp read from PreferenceStore. Only when more
 * than 30 minutes have passed since it does DoctorUtil.isRecentCheckDone() decide skipped;
 * otherwise skipped is false. The result screen is DoctorDetectNewActivity, started without a
 * result.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.qqpim.apps.doctor.util.DoctorUtil;

public class MergeContactDesktopTask extends DoctorTask {

    public MergeContactDesktopTask(Checker runnable) {
        super(runnable);
        this.taskType = 3;
    }

    @Override
    public CheckContext executeCheck() {
        CheckContext result = new CheckContext();
        result.total = 3;
        result.max = 0;
        // With the default 0 the 30 minutes have always passed, so a first run calls
        // isRecentCheckDone; this task only reads the timestamp and never writes it.
        long lastCheckTime = PreferenceStore.getInstance().getLong("D_L_T_M_C_S", 0L);
        // 30 * 60 * 1000 is 1,800,000 ms; a timestamp 1,000,000 ms old falls inside the window and
        // gives false.
        if (lastCheckTime + 30 * 60 * 1000 < System.currentTimeMillis()) {
            result.skipped = DoctorUtil.isRecentCheckDone();

        } else {
            result.skipped = false;
        }
        Logger.i("CheckHasContactToMerge4DestopTask", "result.needHandle = " + result.skipped);
        return result;
    }

    @Override
    public void startResultActivity(Activity context, int requestCode) {
        Intent intent = new Intent(context, DoctorDetectNewActivity.class);
        context.startActivity(intent);
    }
}
