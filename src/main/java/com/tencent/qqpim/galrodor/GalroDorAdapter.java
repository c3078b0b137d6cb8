/*
 * Adapts GalroDorService onto a GalroDorDispatcher built for CLOUD_CMD_3_0: sendCommand only
 * registers the handler for one command id with the dispatcher, and sendCommandIds asks the
 * dispatcher to request the listed cloud commands.
 */
package com.tencent.qqpim.galrodor;

import android.content.Context;

import com.tencent.qqpim.cloud.cmd.dispatch.GalroDorDispatcher;
import com.tencent.qqpim.cloud.push.handler.CmdHandler;
import com.tencent.qqpim.galrodor2.GalroDorType;

import java.util.List;

/**
 * 云命令推送适配器实现类
 */
public class GalroDorAdapter implements GalroDorService {

    private GalroDorDispatcher delegate;

    public GalroDorAdapter(Context context) {
        this.delegate = new GalroDorDispatcher(context, GalroDorType.CLOUD_CMD_3_0);
    }

    @Override
    public void sendCommand(int cmdId, CmdHandler callback) {
        delegate.registerObserver(cmdId, callback);
    }

    @Override
    public void sendCommandIds(List<Integer> cmdIds) {
        delegate.requestCloudCmds(cmdIds);
    }
}
