/*
 * Desktop check that stores DoctorUtil.getContactCountDelta() in result.current and sets skipped
 * when that delta is nonzero. It then clears skipped whenever isMiuiVersion() is true and the
 * local contact count is zero. Its result screen is DoctorDetectNewActivity, started without a
 * result.
 */
package com.tencent.qqpim.apps.doctor.task;

import android.app.Activity;
import android.content.Intent;

import com.tencent.qqpim.apps.doctor.check2.Checker;
import com.tencent.qqpim.apps.doctor.model.CheckContext;
import com.tencent.qqpim.apps.doctor.util.DoctorUtil;
import com.tencent.qqpim.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.wscl.wslib.platform.Logger;
import app.ui.util.MiuiJumpUtil;

public class ContactChangedDesktopTask extends DoctorTask {

    public ContactChangedDesktopTask(Checker runnable) {
        super(runnable);
        this.taskType = 9;
    }
    @Override
    public CheckContext executeCheck() {
 
        CheckContext result = new CheckContext();
        result.total = 9;
        result.max = 0;

        // Any nonzero value, negative included, sets skipped true; only exactly 0 leaves it false.
        result.current = DoctorUtil.getContactCountDelta();
  
        Logger.i("CheckContactChanged4DestopTask", "result.num = " + result.current);
        
        if (result.current == 0) {
        	result.skipped = false;
        } else {
        	result.skipped = true;
        }
        
        // 满足跳转条件且本地通讯录为空时不需要处理
        if (MiuiJumpUtil.isMiuiVersion() && StatisticsFactory.getStatisticsUtil().getLocalContactNum(ContextHolder.context) == 0) {
            // This override runs last, so it wins over the delta result.
            result.skipped = false;
        }
        
        return result;
    }
    @Override
    public void startResultActivity(Activity context, int requesetCode) {
		// requesetCode is unused because startActivity returns no result.
		Intent intent = new Intent(context, DoctorDetectNewActivity.class);
		context.startActivity(intent);
    }
}
