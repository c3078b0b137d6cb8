/*
 * Decides the result for the new detection screen from two stored preferences, then opens
 * DoctorDetectNewActivity.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.securedownload.sdk.util.PreferenceStore;

/**
 * 设备检测:跳转到新版检测界面
 */
public class DoctorDetectNewTask extends DoctorTask {

    public DoctorDetectNewTask(Checker checker) {
        super(checker);
        this.taskType = 5;
    }

    @Override
    public CheckContext executeCheck() {
        CheckContext checkContext = new CheckContext();
        checkContext.total = 5;
        checkContext.max = 0;
        // Example: an unsaved time of 0 plus 1,800,000 ms is already below the current time, so
        // the S_C_I_C flag is read. Within 30 minutes of a stored time, skipped is forced to
        // false.
        if (PreferenceStore.getInstance().getLong("D_L_T_M_C_S_S", 0L)
            + 1800000L < System.currentTimeMillis()) {
            //距上次检查已超过30分钟
            checkContext.skipped = PreferenceStore.getInstance().getBoolean("S_C_I_C", false);
        } else {
            checkContext.skipped = false;
        }
        return checkContext;
    }

    @Override
    public void startResultActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, DoctorDetectNewActivity.class);
        // startActivity is used here, so requestCode is ignored and no result comes back to the
        // caller.
        activity.startActivity(intent);
    }

}
