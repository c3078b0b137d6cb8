/*
 * Uploads software-use data, allowing at most one request every 3 seconds and only when
 * ConfigFacade.shouldUpdateNow() agrees. run applies the 3-second limit and that check, and
 * releases the soft-use wake lock whenever it stops early. dataUploadSchedule then picks the
 * upload path by night window and upload switch, and reports a fixed count code for the branch
 * taken.
 */
package com.tencent.qqpim.apps.startreceiver.tasks;

import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.sdk.softuseinfoupload.flowcontrol.FlowControl;
import com.tencent.belnonor.common.galrodor.business.dataupload.UploadSettings;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.WakeLockUtil;

import app.device.ConfigFacade;
import app.elmezo.ReportManager;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.apps.startreceiver.tasks.BgTaskBase;

/**
 * 上传软件使用情况到云端
 */
public class UploadSoftUseTask extends BgTaskBase {
    public static final String TAG = UploadSoftUseTask.class.getSimpleName();
    /**
     * Static, so the 3-second limit is shared by every instance in the process; the starting value
     * of 0 lets the first run through.
     */
    private static long sLastRequestTime = 0;

    public UploadSoftUseTask(int taskId, Object param) {
        super(taskId, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    @Override
    public void run() {
        FileLog.logInfo(TAG, "wtf! UploadSoftUseTask run()");
        long now = System.currentTimeMillis();
        // For example, a run at 10,000 ms after one at 8,500 ms differs by 1,500 < 3,000 and
        // returns. Only runs that pass this check update the timestamp.
        if(now - sLastRequestTime < 3 * 1000){
            WakeLockUtil.releaseSoftuseLockAndRecord(false);
            return;
        }
        sLastRequestTime = now;

        if (ConfigFacade.shouldUpdateNow()) {
            FileLog.logInfo(TAG, "wtf! SoftUseUploadController.uploadImmediately();");
            dataUploadSchedule();
        } else {
            WakeLockUtil.releaseSoftuseLockAndRecord(false);
            return;
        }
    }

    private void dataUploadSchedule() {
        // Outside the night window, or inside it with the switch off, the upload always happens.
        // Inside it with the switch on, the upload happens only when the upload count is not
        // exceeded, and scheduleNow is called in both cases.
        boolean isInNightWindow = FlowControl.isInNightWindow();
        if (isInNightWindow) {
            SoftUseUploadController.reportCount(33053, false);
            if (UploadSettings.isUploadSwitch()) {
                if (FlowControl.isUploadCountExceeded()) {
                    SoftUseUploadController.reportCount(33036, true);
                } else {
                    SoftUseUploadController.reportCount(33037, true);
                    // In all three upload branches the clear, upload and flush calls run in this
                    // same order.
                    ObteRelUsageReporter.clearObteRel();
                    SoftUseUploadManager.uploadImmediately();
                    ReportManager.getInstance().flush();
                }
                // 进入了上传窗口，无论上传条件是否满足，一律重新定时
                FlowControl.scheduleNow();
            } else {
                ObteRelUsageReporter.clearObteRel();
                SoftUseUploadManager.uploadImmediately();
                ReportManager.getInstance().flush();
            }
        } else {
            SoftUseUploadController.reportCount(33054, false);
            ObteRelUsageReporter.clearObteRel();
            SoftUseUploadManager.uploadImmediately();
            ReportManager.getInstance().flush();
        }
    }
}
