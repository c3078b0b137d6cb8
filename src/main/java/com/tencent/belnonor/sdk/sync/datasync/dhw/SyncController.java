/*
 * Contract DhwSyncProcessor uses to drive the sync engine. Items are queued with addResult or
 * addResultWithItem and the store is set with addListener; start() then runs them, stop() cancels,
 * and getResults returns the queued controllers.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw;

import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;

import java.util.List;

import app.callback.ErrorCallback;
import sdk.transfer.data.DataController;
import sdk.model.message.SyncConfig;
import app.config4.BaseConfig;

/**
 * 
 * 同步逻辑顶层容器，用于触发相关同步
 * 
 * 
 */
public interface SyncController {

    public void start();

    public void stop();

    public void addResult(int syncItemConf, int syncItemResult, String accountName, String accountEnum);

    public void addResultWithItem(int syncItemConf, int syncItemResult, final DataController controller, BaseConfig syncConf,
            String accountEnum);

    public void addListener(SyncConfig store);

    public List<DataController> getResults();

    public void setNetAdapter(INetAdapter adapter);

    public void setBackupListener(ErrorCallback l);
}
