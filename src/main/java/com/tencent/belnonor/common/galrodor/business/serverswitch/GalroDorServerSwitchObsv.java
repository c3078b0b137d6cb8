/*
 * Handles a pushed server-switch command. parse reads params[0] as an integer flag into
 * ServerSwitchInfo.switchOpen. handleResult then enables CloudSwitches and EnvironmentSetup and
 * saves the flags through ServerSwitchUtil. Cloud switches are turned on for every successful push
 * whatever switchOpen holds; only the saved device flag follows it.
 */
package com.tencent.belnonor.common.galrodor.business.serverswitch;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.stat.GalroDorConverter;

import cloud.quavavex.CloudSwitches;

import app.config3.EnvironmentSetup;

import galrodor.observer.PushResultListener;

public class GalroDorServerSwitchObsv implements PushResultListener {

    @Override
    public Object parse(List<String> params) {
        try {
            ServerSwitchInfo serverSwitchResult = new ServerSwitchInfo();
            handleResp(serverSwitchResult, params);
            return serverSwitchResult;
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void handleResult(int errorCode, GalroDorInfo cmdInfo, Object obj, long tipsSeqId, long configSeqId, GalroDorExtra galroDorExtra) {
        // Unlike the other handlers here, cmdInfo.cmdId is not reported; only the fixed id in the
        // private handleResult is.
        if (errorCode != 0 || null == obj) {
            return;
        }

        ServerSwitchInfo serverSwitchResult = (ServerSwitchInfo) obj;

        serverSwitchResult.galroDorObject = new GalroDorConfigEntry();
        GalroDorConverter.fillGalroDorObject(serverSwitchResult.galroDorObject, cmdInfo, tipsSeqId);

        handleResult(serverSwitchResult);
    }

    /**
     * 处理对返回参数ret的解析
     *
     * @param params
     * @throws Exception
     */
    private void handleResp(ServerSwitchInfo serverSwitchResult, List<String> params) throws IndexOutOfBoundsException, NumberFormatException {
        // "0" gives false and "3" gives true.
        serverSwitchResult.switchOpen = (Integer.valueOf(params.get(0)).intValue() != 0 ? true : false);
    }

    /**
     * 打开云开关，并保存服务端开关状态
     *
     * @param serverSwitchResult
     */
    private void handleResult(ServerSwitchInfo serverSwitchResult) {
        synchronized (GalroDorServerSwitchObsv.class) {
            CloudSwitches.setEnabled(true);
            EnvironmentSetup.enable();
        }
        // The first argument is always true; the second carries the pushed flag.
        ServerSwitchUtil.saveSwitch(true, serverSwitchResult.switchOpen);
        GalroDorReport.reportCmdExecResult(1436, 1);
    }

}
