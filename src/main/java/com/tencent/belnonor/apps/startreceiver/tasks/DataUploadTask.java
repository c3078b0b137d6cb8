/*
 * Gates the usage-data upload behind a cloud switch, a night window and a once-per-day mark,
 * counting an event for each outcome. On the first run of a day, it bumps a counter and, once
 * FlowControl reports the count as exceeded, uploads at once and flushes ReportManager. Unless the
 * switch is off or it is night, every run ends by marking the day done and scheduling the next
 * day.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.belnonor.common.galrodor.business.dataupload.UploadSettings;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.sdk.softuseinfoupload.flowcontrol.FlowControl;

import app.elmezo.ReportManager;

import app.report2.SoftUseUploadController;

/**
 * 软件使用信息上报
 *
 */
public class DataUploadTask extends BgTaskBase {
    public DataUploadTask(int taskType, Object taskData) {
        super(taskType, taskData);
    }

    @Override
    public void run() {
        //开关总控，可由云控决定
        if (!UploadSettings.isUploadSwitch()) {
            return;
        }
        // 判断夜间时间窗
        if (FlowControl.isInNightWindow()) {
            // Returning here skips the day mark and the next-day schedule.
            SoftUseUploadController.reportCount(33052, false);
            return;
        }

        // 判断当天是否已经上传
        boolean uploadedToday = FlowControl.isUploadedToday();
        // A day already marked only counts 33040; the counter is left untouched.
        if (uploadedToday) {
            SoftUseUploadController.reportCount(33040, true);
        } else {
            SoftUseUploadController.reportCount(33041, false);
            //给计数器+1
            FlowControl.updateUploadCount();
            //检查计数器，满足条件则立即上报
            if (FlowControl.isUploadCountExceeded()) {
                SoftUseUploadController.reportCount(33055, false);
                SoftUseUploadManager.uploadImmediately();
                ReportManager.getInstance().flush();
            } else {
                SoftUseUploadController.reportCount(33056, false);
            }
        }
        //一切动作，都标记今日处理完成
        FlowControl.markUploadedToday();
        //为第二天调度
        FlowControl.scheduleNextDay();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
