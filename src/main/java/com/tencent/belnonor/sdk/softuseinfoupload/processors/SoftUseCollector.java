/*
 * Collects memory figures over one task and reports them as one pipe-separated line. In onMessage,
 * message 8192 clears the state. The base and photo stages each sample private memory at start, at
 * every 10 progress points and at end, keeping a peak and a list per stage. onTaskName, onTaskDone
 * and onTaskTimeout supply the session id, a start time and a delay. onTaskList then reads the
 * first ProtocolConfig, averages and clamps the values and reports the line with id 30101, so the
 * order of callbacks shapes the result held by the one shared instance.
 */
package com.tencent.belnonor.sdk.softuseinfoupload.processors;

import app.callback4.TaskCallback;

import app.config4.ProtocolConfig;

import com.tencent.belnonor.sdk.accesslayer.def.PMessage;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.List;

public class SoftUseCollector implements TaskCallback {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private volatile static SoftUseCollector instance = null;

    private SoftUseCollector() {}

    public static TaskCallback getInstance() {
        if (instance == null)
            synchronized (SoftUseCollector.class) {
                if (instance == null) {
                    instance = new SoftUseCollector();
                }
            }
        return instance;
    }

    @Override public void onTaskName(String taskName) {
        // reset() clears sessionId, so the name must arrive after message 8192 to reach the
        // summary.
        sessionId = taskName;
    }

    @Override public void onTaskList(List<ProtocolConfig> taskList) {
        // An empty list or a null first entry skips the report entirely, and only the first entry
        // is used.
        if (taskList == null || taskList.isEmpty() || taskList.get(0) == null)
            return;
        ProtocolConfig p = taskList.get(0);


        // State 0 maps to netType 1, state 4 to 2, and any other state to 0.
        switch (p.getState()) {
        case 0:
            netType = 1;
            break;
        case 4:
            netType = 2;
            break;
        default:
            netType = 0;
        }

        // Versions other than 1, 4 and 16 leave category as it was, which is "" after a reset.
        switch (p.getVersion()) {
        case 1:
            category = "cont";
            break;
        case 4:
            category = "msg";
            break;
        case 16:
            category = "calllog";
            break;
        default:
            break;
        }

        flag = p.getProtocolId();
        // The sum of getEndTime() and getStartTime(), divided by 1024 and cast to int, with the
        // bounds applied later by clampValues.
        trafficKb = (int) ((p.getEndTime() + p.getStartTime()) / 1024);


        // 计算各项平均值
        computeAverages();
        clampValues();


        String summary = buildSummary();
        SoftUseUploadController.reportExtended(30101, netType, 0, 0, summary);

    }
    private void clampValues() {
        // Out-of-range values become 0 rather than being capped: a delay of 7201 becomes 0, not
        // 7200.
        if (delaySeconds > 7200 || delaySeconds < 0)
            delaySeconds = 0;
        if (trafficKb > 102400 || trafficKb < 0)
            trafficKb = 0;
    }

    @Override public void onTaskDone(long timeStamp) {
        startTime = timeStamp;
    }

    @Override public void onTaskTimeout(long timeStamp) {
        // Without an earlier onTaskDone, startTime is 0 and the delay comes out near the epoch
        // seconds, far above 7200, so clampValues sets it to 0.
        delaySeconds = (int) ((timeStamp - startTime) / 1000);
    }

    private int netType = 0;
    private long timestamp = 0;
    private int signal = 0;
    private String deviceId = "null";
    private String sessionId = "";
    private int flag = 0;
    private String category = "";
    private int delaySeconds = 0;
    private int trafficKb = 0;
    private int peakBase = 0;
    private int avgBase = 0;
    private int screenOn = 0;
    private int peakPhoto = 0;
    private int avgPhoto = 0;
    private List<Integer> baseSamples = null;
    private List<Integer> photoSamples = null;
    private long startTime = 0;
    /**
     * Progress at the last sample. reset() leaves both this and startTime untouched, so onMessage
     * sets lastProgress itself.
     */
    private int lastProgress = 0;

    public void setScreenOn(boolean isScreenOn) {
        if (isScreenOn) {
            screenOn = 1;
        } else {
            screenOn = 0;
        }
    }

    private void sampleBaseSpeed() {
        int nowSamplePrivate = 0;

        // On an old SDK the sample is 0 and is still added, which pulls the average down.
        if (!PlatformInfo.isOldSdkVersion()) {
            MemoryUsage mu = new MemoryUsage();
            nowSamplePrivate = mu.getPrivateMemory();
        }

        if (nowSamplePrivate > peakBase) {
            peakBase = nowSamplePrivate;
        }

        // The list is created on first use and afterwards only cleared in place by reset.
        if (baseSamples == null) {
            baseSamples = new ArrayList<>();
        }
        baseSamples.add(nowSamplePrivate);
    }

    private void samplePhotoSpeed() {
        int nowSamplePrivate = 0;

        if (!PlatformInfo.isOldSdkVersion()) {
            MemoryUsage mu = new MemoryUsage();
            nowSamplePrivate = mu.getPrivateMemory();
        }

        if (nowSamplePrivate > peakPhoto) {
            peakPhoto = nowSamplePrivate;
        }

        if (photoSamples == null) {
            photoSamples = new ArrayList<>();
        }
        photoSamples.add(nowSamplePrivate);
    }

    @Override public void onMessage(PMessage message) {
        FileLog.logInfo("CoreSyncCollect", "getProcessChange():" + "id=" + message.msgId
                                  + ",arg1=" + message.arg1);

        switch (message.msgId) {
        case 8192:
            reset();
            this.lastProgress = 0;
            sampleBaseSpeed();
            break;
        case 8195:
            // Samples only when progress has moved at least 10 since the last sample: from 0, 5 is
            // skipped, 12 is taken, and the next sample needs 22 or more.
            if (message.arg1 >= this.lastProgress + 10) {
                this.lastProgress = message.arg1;
                sampleBaseSpeed();
            }
            break;
        case 8215:
            FileLog.logInfo("CoreSyncCollect", "base end");
            sampleBaseSpeed();
            break;
        case 8209:
            FileLog.logInfo("CoreSyncCollect", "photo begin");

            // The photo stage restarts lastProgress at 0, and this is the only call in the class
            // that sets screenOn, always to 1.
            this.lastProgress = 0;
            setScreenOn(true);
            samplePhotoSpeed();
            break;
        case 8210:
            if (message.arg1 >= this.lastProgress + 10) {
                this.lastProgress = message.arg1;
                samplePhotoSpeed();
            }
            break;
        case 8211:
            FileLog.logInfo("CoreSyncCollect", "photo end");
            samplePhotoSpeed();
            break;
        }


    }

    private void computeAverages() {

        timestamp = System.currentTimeMillis();
        signal = PlatformInfo.getSignalLevel();
        // deviceId receives the value of NetTypeUtil.getNetTypeName().
        deviceId = NetTypeUtil.getNetTypeName();

        if (baseSamples != null && baseSamples.size() != 0) {
            int baseTotal = 0;
            int baseNum = baseSamples.size();
            for (int i = 0; i < baseNum; i++) {
                baseTotal += baseSamples.get(i);
            }

            // Integer division truncates, so samples 100, 150 and 155 give 405 / 3 = 135. An empty
            // or null list leaves the earlier average, which is 0 after a reset.
            avgBase = baseTotal / baseNum;
        }


        if (photoSamples != null && photoSamples.size() != 0) {
            int photoTotal = 0;
            int photoNum = photoSamples.size();
            for (int i = 0; i < photoNum; i++) {
                photoTotal += photoSamples.get(i);
            }

            avgPhoto = photoTotal / photoNum;
        }


    }

    private void reset() {
        this.netType = 0;
        this.timestamp = 0;
        this.signal = 0;
        this.deviceId = "null";
        this.sessionId = "";
        this.flag = 0;
        this.category = "";
        this.delaySeconds = 0;
        this.trafficKb = 0;
        this.peakBase = 0;
        this.avgBase = 0;
        this.screenOn = 0;
        this.peakPhoto = 0;
        this.avgPhoto = 0;

        if (baseSamples != null) {
            baseSamples.clear();
        }

        if (photoSamples != null) {
            photoSamples.clear();
        }

    }

    private String buildSummary() {


        // Fourteen values in a fixed order, from netType through avgPhoto, so moving one shifts
        // every later position in the line.
        String summary =
            this.netType + "|" + this.timestamp + "|" + this.signal + "|" + this.deviceId + "|"
            + this.sessionId + "|" + this.flag + "|"
            + this.category + "|" + this.delaySeconds + "|" + this.trafficKb + "|"
            + this.peakBase + "|" + this.avgBase + "|" + this.screenOn + "|" + this.peakPhoto
            + "|" + this.avgPhoto;

        FileLog.logInfo("CoreSyncCollect", summary);
        return summary;
    }
}
