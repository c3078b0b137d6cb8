/*
 * Rollback callbacks: begin, index progress, photo progress as status with current over total, and
 * finish with a TimeMachineReturnValue, ProtocolConfig and next value.
 */
package com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine;

import app.config4.ProtocolConfig;

/**
 *  时光机回滚回调和接口回调
 */
public interface ITimeMachineObserver {
    public void onRollBackVersionBegin();

    public void onRollBackProgressChanged(int index);

    public void onRollBackPhotoProgressChanged(int status, int current, int total);

    public void onRollBackVersionFinish(ITimeMachine.TimeMachineReturnValue retVal, ProtocolConfig protocolConfig, int next);

}
