/*
 * Resets the soft-use upload alarm, but only when there is no stored control time or the stored
 * time falls before 22:00.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import com.tencent.wscl.wslib.platform.FileLog;

import app.alarm2.AlarmController;
import prefs.SharedPrefsSettings;

import java.util.Calendar;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 设置上传软件使用情况的定时任务
 */
public class SetUploadSoftUseAlarmTask extends BgTaskBase {
	public static final String TAG = SetUploadSoftUseAlarmTask.class.getSimpleName();

    public SetUploadSoftUseAlarmTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "wtf! run()");
        
        // -1 is the default and marks that no time has been stored yet.
        long lastControlTime = SharedPrefsSettings.getInstance().getLong("L_U_SOFT_USE", -1L);
        if (lastControlTime == -1) {
        	//还未记录过时间，直接设置闹铃
        	AlarmController.getInstance().resetUploadSoftUseAlarm();
        } else {
        	Calendar calendar = Calendar.getInstance();
        	calendar.setTimeInMillis(lastControlTime);
        	// The hour is read in the device's default time zone. For example, a stored time of
        	// 21:59 gives 21 and resets the alarm, while 22:00 gives 22 and leaves it alone.
        	int hour = calendar.get(Calendar.HOUR_OF_DAY);
        	if (hour < 22) { //22点以后不需要继续设置闹铃了
        		AlarmController.getInstance().resetUploadSoftUseAlarm();
        	}
        }
    }
}
