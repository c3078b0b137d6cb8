/*
 * Desktop check that compares whole days since the last sync with the day limit from
 * DoctorConfigDAL and sets skipped when the limit is exceeded. It then clears skipped whenever
 * isMiuiVersion() is true and the local contact count is zero. The result screen is
 * DoctorDetectNewActivity, started without a result.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.config.DoctorConfigDAL;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.qqpim.apps.doctor.util.DoctorUtil;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;
import app.ui.util.MiuiJumpUtil;

public class ContactSyncDaysDesktopTask extends DoctorTask {

    public ContactSyncDaysDesktopTask(Checker runnable) {
        super(runnable);
        this.taskType = 7;
    }
    @Override
    public CheckContext executeCheck() {
        CheckContext result = new CheckContext();
        result.total = 7;
        result.max = 0;

        int days = DoctorUtil.daysSinceLastSync();
        // Integer division truncates: the 604,800,000 ms default gives 7, and 9.5 days' worth of
        // milliseconds gives 9.
        int configDays = (int) (DoctorConfigDAL.getInstance().getConfigDaysMillis() / (1000 * 60 * 60 * 24));
        Logger.i("CheckDaysIsBiggThan7SinceLastSync4DesktopTask", "days = " + days);
        Logger.i("CheckDaysIsBiggThan7SinceLastSync4DesktopTask", "configDays = " + configDays);
        
        // Strictly greater: with configDays 7, 8 days sets skipped true and exactly 7 leaves it
        // false.
        if (days > configDays) {
        	result.skipped = true;
        } else {
        	result.skipped = false;
        }

        // 满足跳转条件且本地通讯录为空时不需要处理
        if (MiuiJumpUtil.isMiuiVersion() && StatisticsFactory.getStatisticsUtil().getLocalContactNum(ContextHolder.context) == 0) {
            // Runs after the day comparison, so it overrides it.
            result.skipped = false;
        }
        
        return result;
    }
    @Override
    public void startResultActivity(Activity context, int requestCode) {
		Intent intent = new Intent(context, DoctorDetectNewActivity.class);
		context.startActivity(intent);
    }
}
