/*
 * Contract for the network engine used by DhwNetAdapter and DhwConnectStrategy: start and stop
 * connection tasks, push send tasks onto a started connection, read its byte counters, and report
 * the carrier type that orders server addresses.
 */
package com.tencent.belnonor.sdk.libs.netengine;

import app.net.SendTask;
import sdk.transfer.callback.TaskHandle;
import sdk.transfer.callback.TaskListener;

public interface NetManager {

    int getCarrierType();

    TaskHandle startTask(TaskListener cb, NetRequest request);

    TaskHandle sendData(TaskHandle connection, SendTask sendTask);

    boolean stopTask(TaskHandle connection);

    long getUploadSize(TaskHandle connection);

    long getDownloadSize(TaskHandle connection);

}
