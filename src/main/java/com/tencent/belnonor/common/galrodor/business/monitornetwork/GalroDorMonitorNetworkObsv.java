/*
 * Reads a minimum and a maximum integer from a push command. On a zero result it attaches the push
 * metadata and reports execution. parse returns a command object even when there are fewer than
 * two values or a number is bad. In that case both bounds keep their default of 0, or only
 * minValue is set when the second value fails.
 */
package com.tencent.belnonor.common.galrodor.business.monitornetwork;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import galrodor.stat.GalroDorConverter;

/**
 * 云命令接收监听器
 * 网络监控云命令监听器
 */
public class GalroDorMonitorNetworkObsv implements PushResultListener {

    @Override
    public Object parse(List<String> params) {
        MonitorNetworkCmd cmd = new MonitorNetworkCmd();
        try {
            handleResp(cmd, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmd;
    }

    private void handleResp(MonitorNetworkCmd cmd, List<String> params) throws Exception {
        if (params == null || params.size() < 2) {
            return;
        }

        // 获得参数
        // 第一个参数是最小值 整型
        // 第二个参数是最大值 整型
        cmd.minValue = Integer.parseInt(params.get(0));
        // If this parse throws, minValue is already set and parse swallows the exception.
        cmd.maxValue = Integer.parseInt(params.get(1));
    }

    @Override
    public void handleResult(int result, GalroDorInfo galroDorInfo, Object cmdObj, long msgid, long lastmodify, GalroDorExtra extra) {
        // parse never returns null, so this check only matters for callers that pass null
        // directly.
        if (result == 0 && cmdObj != null) {
            MonitorNetworkCmd cmd = (MonitorNetworkCmd) cmdObj;
            cmd.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(cmd.galroDor, galroDorInfo, msgid);
            // 上报
            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        }
    }
}
