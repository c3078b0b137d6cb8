/*
 * Contract for the transfer layer: initialise with a peer's PeerInfo, register a result listener,
 * queue tasks or file lists, and finally stop.
 */
package com.tencent.qqpim.transfer.logic;

import com.tencent.belnonor.transfer.peer.PeerInfo;

import java.util.List;

/**
 * 传输Logic
 * 
 * 
 */
public interface TransferLogic {
    
    void init(PeerInfo config);
    
    void registerListener(TransferResultListener listener);
    
    void addTask(TransferTask task);
    
    void setFileList(List<FileInfo> fileList);
    
    void stop();
}
