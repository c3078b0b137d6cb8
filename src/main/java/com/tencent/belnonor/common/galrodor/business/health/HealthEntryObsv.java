/*
 * Turns a pushed health-entry command into a HealthEntryInfo and, on success, persists its window
 * and flag through HealthEntrySwitch, then reports the command as executed. handleResult casts
 * param to HealthEntryInfo, so it expects the object that parse returns.
 */
package com.tencent.belnonor.common.galrodor.business.health;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * 监听健康入口
 */
public class HealthEntryObsv implements PushResultListener {

    /**
     * 定义参数结构
     * 依次读取以下参数
     * 参数1:开始时间，单位秒
     * 参数2:结束时间，单位秒
     * 参数3:int,标识位，表示是否打开开关,非0打开，0不打开
     */
    @Override
    public Object parse(List<String> value) {
        FileLog.logInfo(this.toString(), "parse " + value);
        HealthEntryInfo healthInfo = new HealthEntryInfo();
        // Seconds are scaled to milliseconds so they compare directly with
        // System.currentTimeMillis in HealthEntrySwitch, e.g. "1600" becomes 1600000. A list
        // shorter than three items or a non-numeric value throws, and nothing here catches it.
        healthInfo.startTime = Long.valueOf(value.get(0)) * 1000;
        healthInfo.endTime = Long.valueOf(value.get(1)) * 1000;
        // Any nonzero value enables the entry, so "2" and "-1" both count as on.
        healthInfo.enabled = (Integer.valueOf(value.get(2)) != 0);
        return healthInfo;
    }

    /**
     * @param cmdInfo 下发的指令信息
     */
    @Override
    public void handleResult(int errCode, GalroDorInfo cmdInfo, Object param, long oldModTime, long newModTime, GalroDorExtra extraInfo) {
        FileLog.logInfo(this.toString(), "handleResult");
        // A nonzero errCode or a null param stores nothing and reports nothing.
        if (errCode == 0 && param != null) {
            HealthEntryInfo healthInfo = (HealthEntryInfo) param;
            healthInfo.cmdInfo = new GalroDorConfigEntry();
            // cmdInfo is filled here, but saveEntryInfo persists only the times and the flag.
            GalroDorConverter.fillGalroDorObject(healthInfo.cmdInfo, cmdInfo, oldModTime);
            // A new instance is enough because all saved state lives in shared preferences, not in
            // the object.
            HealthEntrySwitch healthSwitch = new HealthEntrySwitch();
            healthSwitch.saveEntryInfo(healthInfo);
            /**
             * 上报操作结果
             */
            GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
        }
    }

}
