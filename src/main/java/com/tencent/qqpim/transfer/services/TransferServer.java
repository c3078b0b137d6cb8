/*
 * Contract for the transfer service. Callers first init with a PeerInfo and register a
 * TransferServerListener. They then start the HTTP server and transfer handling, queue tasks, file
 * lists and heartbeats, and stop each part separately.
 */
package com.tencent.qqpim.transfer.services;

import com.tencent.belnonor.transfer.peer.PeerInfo;
import com.tencent.qqpim.transfer.logic.FileInfo;
import com.tencent.qqpim.transfer.logic.TransferTask;
import com.tencent.belnonor.transfer.peer.pair.PairRecord;

import java.util.List;

/**
 * 传输服务接口
 * 
 * 
 */
public interface TransferServer {
    
    void startHttpServer();
    
    void addHeartbeat(PairRecord info);
    
    void init(PeerInfo config);
    
    void addTask(TransferTask task);
    
    void registerListener(TransferServerListener listener);
    
    void setFileList(List<FileInfo> fileList);
    
    void restartHttpServer();
    
    void stopHttpServer();
    
    void stopDeviceConnect();
    
    void startTransfer();
    
    void stopTransfer();
    
}
