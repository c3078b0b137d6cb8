/*
 * Callbacks through which the transfer service reports to one listener. They cover HTTP server
 * start, stop and errors, incoming pair requests, per-request results, whole-task send outcomes
 * and peer connect timeouts.
 */
package com.tencent.qqpim.transfer.services;

import com.tencent.qqpim.transfer.logic.TransferTask;
import com.tencent.belnonor.transfer.peer.pair.PairRecord;
import com.tencent.qqpim.transfer.services.handle.ResultInfo;
import com.tencent.qqpim.transfer.services.request.PendingRequest;

/**
 * 服务监听
 * 
 * 
 */
public interface TransferServerListener {
    
    void onHttpStop();
    
    void onHttpStarted(int port);
    
    void onConnectTimeout(PairRecord info);
    
    void onRequestResult(ResultInfo result);
    
    void onRequest(PendingRequest request);
    
    void onHttpException(Exception e);
    
    void onSended(boolean isSuccess, TransferTask task);
    
}
