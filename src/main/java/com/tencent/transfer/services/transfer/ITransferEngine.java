/*
 * Contract for a transfer engine looked up under SYMBOLIC_NAME: initEngine takes its role (server
 * or client), an observer for state messages and protocol arguments, and tasks are added with
 * addTransferTask.
 */
package com.tencent.transfer.services.transfer;

import android.content.Context;

import com.tencent.transfer.apps.transfer.TransferTask;
import com.tencent.transfer.services.transfer.object.TransferProtocolArgs;

public interface ITransferEngine {
    public enum ETEngineType {
        ETEngineServer,
        ETEngineClinet
    }

    public static final String SYMBOLIC_NAME = "WsTransferEngine";

    public void initEngine(Context context,
                           ETEngineType type,
                           ITransferEngineObsrv observer,
                           TransferProtocolArgs args);

    public void addTransferTask(TransferTask task);

    public void transferData();

    public int stop();
}
