/*
 * Gathers one performance report per sync run in a lazily created singleton. onProcessChange
 * samples private dirty memory at the start and end of the base flow and the photo flow, and
 * whenever progress advances 10 points; setBaseTime and reportElapsed give elapsed seconds.
 * recordItems then reads the first result, stamps time, network and model, averages the samples,
 * zeroes outliers and sends a pipe-joined line through PerfStatsDelegate under id 30101. Base
 * start (8192) resets every reported field, including session tag and elapsed time, so
 * setSessionTag and reportElapsed must follow it to appear in the report.
 */
package com.tencent.qqpim.sdk.h.usage;

import com.tencent.belnonor.sdk.h.usage.MemoryUsage;
import com.tencent.belnonor.sdk.h.usage.NetworkTypeUtil;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.qqpim.sdk.h.callback.CoreSyncListener;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 核心同步数据收集与上报
 * 
 */
public class CoreSyncCollector implements CoreSyncListener {
    
    private static final String LOGTAG = "CoreSyncCollect";
    
    // 同步流程状态
    private int syncMode = 0;
    /**
     * The literal text "null" is reported as is until computeAverages replaces it with the device
     * model.
     */
    private String phoneModel = "null";
    // 标志位
    private String sessionTag = "";
    // 记录时间
    private long startMillis = 0;
    // 耗时
    private int elapsedSeconds = 0;
    // 网络类型
    private int netType = 0;
    // 传输数据的type
    private int dataType = 0;
    // 传输数据的类型
    private String dataTypeName = "";
    
    // 基本流程最大内存
    private int maxPing = 0;
    // 基本流程平均内存
    private int avgPing = 0;
    // 照片流程是否执行 0否 1是
    private int photoFlag = 0;
    // 照片流程最大内存
    private int maxPhotoPing = 0;
    // 照片流程平均内存
    private int avgPhotoPing = 0;
    
    // 传输数据的大小
    private int sizeKb = 0;
    
    /**
     * Base-flow memory samples; the list is created on the first sample and later only cleared in
     * place by resetCounters, never replaced.
     */
    private List<Integer> pingSamples = null;
    /**
     * Photo-flow memory samples, handled the same way as pingSamples.
     */
    private List<Integer> photoPingSamples = null;
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile CoreSyncListener instance = null;
    /**
     * Reference time in milliseconds for reportElapsed; resetCounters leaves it alone, so it
     * carries over to later runs until set again.
     */
    private long baseTime = 0;
    /**
     * Progress value at the last sample, shared by the base and photo flows and set to 0 when
     * either starts.
     */
    private int lastArg1 = 0;
    
    private CoreSyncCollector() {
    }
    
    /**
     * Returns the interface type, so setPhotoFlag is reachable only by callers holding the
     * concrete class.
     */
    public static CoreSyncListener getInstance() {
        if (instance == null) {
            synchronized (CoreSyncCollector.class) {
                if (instance == null) {
                    instance = new CoreSyncCollector();
                }
            }
        }
        return instance;
    }
    
    /**
     * 设置标志
     */
    @Override
    public void setSessionTag(String sessionTag) {
        this.sessionTag = sessionTag;
    }
    
    /**
     * 记录结果
     */
    @Override
    public void recordItems(List<DataSyncResult> results) {
        // 结果为null，不用上报
        if (results == null || results.isEmpty() || results.get(0) == null) {
            // Null, empty, or null-first lists change no state and send nothing; only the first
            // result of a list is ever used.
            return;
        }
        DataSyncResult result = results.get(0);
        // Result 0 gives mode 1, result 4 gives mode 2, and any other result gives 0.
        switch (result.getResult()) {
            case 0:
                syncMode = 1;
                break;
            case 4:
                syncMode = 2;
                break;
            default:
                syncMode = 0;
                break;
        }
        // An unmatched data type leaves dataTypeName as it was: empty after a base-start reset,
        // otherwise the previous report's name.
        switch (result.getDataType()) {
            case 1:
                dataTypeName = "cont";
                break;
            case 4:
                dataTypeName = "msg";
                break;
            case 16:
                dataTypeName = "calllog";
                break;
            default:
                break;
        }
        dataType = result.getSyncType();
        // Sum of getEndTime and getStartTime integer-divided by 1024; e.g. 2048 and 1024 give 3.
        sizeKb = (int) ((result.getEndTime() + result.getStartTime()) / 1024);
        // computeAverages also stamps time, network and model, so it must come before buildReport;
        // clampValues runs after it so out-of-range values are already zeroed in the line.
        computeAverages();
        clampValues();
        String report = buildReport();
        
        // The mode goes as a number and the whole line as text; collected state stays until the
        // next base start clears it.
        PerfStatsDelegate.recordQuadNamed(30101, syncMode, 0, 0,
                report);
    }
    
    /* 异常值清零 */
    private void clampValues() {
        // 耗时超过2小时，强制清0
        if (elapsedSeconds > 7200 || elapsedSeconds < 0) {
            // More than 7200 seconds, or negative when baseTime is later than the current time,
            // becomes 0.
            elapsedSeconds = 0;
        }
        // 大小 大于100M,强制清0
        if (sizeKb > 100 * 1024 || sizeKb < 0) {
            // More than 102400 (100 * 1024) or negative becomes 0.
            sizeKb = 0;
        }
    }
    
    /**
     * Joins fourteen fields with "|" in fixed order and writes no field names, so only position
     * identifies a field and new fields should not shift existing ones.
     */
    private String buildReport() {
        StringBuilder b = new StringBuilder();
        b.append(syncMode);
        b.append("|");
        b.append(startMillis);
        b.append("|");
        b.append(netType);
        b.append("|");
        b.append(phoneModel);
        b.append("|");
        b.append(sessionTag);
        b.append("|");
        b.append(dataType);
        b.append("|");
        b.append(dataTypeName);
        b.append("|");
        b.append(elapsedSeconds);
        b.append("|");
        b.append(sizeKb);
        b.append("|");
        b.append(maxPing);
        b.append("|");
        b.append(avgPing);
        b.append("|");
        b.append(photoFlag);
        b.append("|");
        b.append(maxPhotoPing);
        b.append("|");
        b.append(avgPhotoPing);
        
        String report = b.toString();
        Logger.i(LOGTAG, report);
        return report;
    }
    
    /**
     * Each average is the integer sum over the count, e.g. samples 10, 20 and 25 give 18; a flow
     * with no samples keeps its previous average, 0 after a reset.
     */
    private void computeAverages() {
        startMillis  = System.currentTimeMillis();
        netType = NetworkTypeUtil.getNetworkType();

        this.phoneModel = PlatformInfo.getModel();
        if (pingSamples != null && pingSamples.size() != 0) {
            int count = pingSamples.size();
            int total = 0;
            for (int i = 0; i < count; i++) {
                total += pingSamples.get(i);
            }
            this.avgPing = total / count;
        }
        if (photoPingSamples != null && photoPingSamples.size() != 0) {
            int count = photoPingSamples.size();
            int total = 0;
            for (int i = 0; i < count; i++) {
                total += photoPingSamples.get(i);
            }
            this.avgPhotoPing = total / count;
        }
    }
    
    @Override
    public void setBaseTime(long time) {
        this.baseTime = time;
    }
    
    @Override
    public void reportElapsed(long currentTime) {
        // Whole seconds since baseTime, truncated; e.g. base 1000 and current 4500 give 3.
        this.elapsedSeconds = (int) (((currentTime - this.baseTime) / 1000));
    }
    
    public void setPhotoFlag(boolean on) {
        if (on) {
            this.photoFlag = 1;
        } else {
            this.photoFlag = 0;
        }
    }
    
    /**
     * On old SDK versions the sample is 0 and is still appended, so it counts in the average; the
     * running maximum is kept here, not in computeAverages.
     */
    private void recordPing() {
        int ping = 0;
        if (!PlatformInfo.isOldSdkVersion()) {
            ping = new MemoryUsage().getPrivateDirtyMemory();
        }
        if (ping > maxPing) {
            maxPing = ping;
        }
        if (pingSamples == null) {
            pingSamples = new ArrayList<Integer>();
        }
        pingSamples.add(ping);
    }
    
    /**
     * Same as recordPing, but for the photo maximum and photo sample list.
     */
    private void recordPhotoPing() {
        int ping = 0;
        if (!PlatformInfo.isOldSdkVersion()) {
            ping = new MemoryUsage().getPrivateDirtyMemory();
        }
        if (ping > maxPhotoPing) {
            maxPhotoPing = ping;
        }
        if (photoPingSamples == null) {
            photoPingSamples = new ArrayList<Integer>();
        }
        photoPingSamples.add(ping);
    }
    
    @Override
    public void onProcessChange(PMessage message) {
        Logger.i(LOGTAG, "getProcessChange():id=" + message.msgId + ",arg1=" + message.arg1);
        // Only the six listed ids act; any other message is only logged.
        switch (message.msgId) {
            
            // 记录基本流程开始
            case 8192:
                // Clears every report field and both sample lists before the first sample,
                // discarding any tag, elapsed time or photo data set earlier.
                resetCounters();
                lastArg1 = 0;
                recordPing();
                break;
            
            // 记录基本流程进度
            case 8195:
                // Samples only once arg1 is at least 10 past the last sample; e.g. from 0,
                // progress 7 is skipped, 12 is sampled and becomes lastArg1, and the next sample
                // needs 22 or more.
                if (message.arg1 >= lastArg1 + 10) {
                    lastArg1 = message.arg1;
                    recordPing();
                }
                break;
            
            // 记录照片流程开始
            case 8209:
                Logger.i(LOGTAG, "photo begin");
                // Photo start resets lastArg1 but not the photo maximum or samples, which only
                // base start clears.
                lastArg1 = 0;
                setPhotoFlag(true);
                recordPhotoPing();
                break;
            
            // 记录照片流程进度
            case 8210:
                if (message.arg1 >= lastArg1 + 10) {
                    lastArg1 = message.arg1;
                    recordPhotoPing();
                }
                break;
            
            // 记录照片流程结束
            case 8211:
                Logger.i(LOGTAG, "photo end");
                // End messages always take a final sample, with no progress check.
                recordPhotoPing();
                break;
            
            // 记录基本流程结束
            case 8215:
                Logger.i(LOGTAG, "base end");
                recordPing();
                break;
        }
    }
    
    /**
     * Restores every reported field and empties both lists in place; baseTime and lastArg1 are not
     * touched here.
     */
    private void resetCounters() {
        // 同步流程状态
        syncMode = 0;
        // 记录时间
        startMillis = 0;
        // 网络类型
        netType = 0;
        phoneModel = "null";
        // 标志位
        sessionTag = "";
        // 传输数据的type
        dataType = 0;
        // 传输数据的类型
        dataTypeName = "";
        // 耗时
        elapsedSeconds = 0;
        // 传输数据的大小
        sizeKb = 0;
        // 基本流程最大内存
        maxPing = 0;
        // 基本流程平均内存
        avgPing = 0;
        // 照片流程是否执行 0否 1是
        photoFlag = 0;
        // 照片流程最大内存
        maxPhotoPing = 0;
        // 照片流程平均内存
        avgPhotoPing = 0;
        
        if (pingSamples != null) {
            pingSamples.clear();
        }
        if (photoPingSamples != null) {
            photoPingSamples.clear();
        }
    }
}
