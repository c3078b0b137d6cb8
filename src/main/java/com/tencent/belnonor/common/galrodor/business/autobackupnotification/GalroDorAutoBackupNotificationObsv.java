/*
 * Turns an eight-item push command into an AutoBackupNotificationData and, on a successful result,
 * persists it. handleResult casts its attachment to that type, so it expects the object parse
 * returned. It fills the header from the command info, passes every field to saveConfig, then
 * reports the command as executed with result 1.
 */
package com.tencent.belnonor.common.galrodor.business.autobackupnotification;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.stat.GalroDorConverter;

import galrodor.observer.PushResultListener;

/**
 * PUSH通道任务接收处理
 */
public class GalroDorAutoBackupNotificationObsv implements PushResultListener {
    /**
     * Only data that parses fully is usable. On a parse failure null is returned.
     */
    @Override
    public Object parse(List<String> cmdList) {
        AutoBackupNotificationData data = new AutoBackupNotificationData();
        try {
            // A list shorter than eight items is not a failure: handleResp returns early, and the
            // object comes back with default fields such as startTime 0 and null strings.
            handleResp(data, cmdList);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return data;
    }

    private void handleResp(AutoBackupNotificationData data, List<String> cmdList) {
        // 0开始展现unix时间戳
        // 1结束展现unix时间戳
        // 2跳转动作参数
        // 3标题
        // 4标题图标地址
        // 5正文
        // 6大图地址
        // 7动作开关
        if (cmdList == null || cmdList.size() < 8) {
            return;
        }

        // Items 0, 1 and 7 must be decimal integers; otherwise parseInt throws, and parse returns
        // null instead of the partly filled object.
        data.startTime = Integer.parseInt(cmdList.get(0));
        data.endTime = Integer.parseInt(cmdList.get(1));
        data.actionParams = cmdList.get(2);
        data.title = cmdList.get(3);
        data.iconUrl = cmdList.get(4);
        data.content = cmdList.get(5);
        data.imageUrl = cmdList.get(6);
        data.actionCode = Integer.parseInt(cmdList.get(7));
    }

    @Override
    public void handleResult(int code, GalroDorInfo cmdInfo, Object attachment, long classId, long cmdIdSvr, GalroDorExtra extra) {
        // A non-zero code or a null attachment skips both saving and reporting.
        if (code == 0 && attachment != null) {
            AutoBackupNotificationData data = (AutoBackupNotificationData) attachment;
            data.header = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(data.header, cmdInfo, classId);
            AutoBackupNotificationData.saveConfig(data.startTime, data.endTime, data.actionParams, data.title, data.iconUrl, data.content, data.imageUrl, data.actionCode);
            GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
        }
    }
}
