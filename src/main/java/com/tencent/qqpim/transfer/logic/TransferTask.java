/*
 * A send task: an identifier plus the list of files it covers.
 */
package com.tencent.qqpim.transfer.logic;

import java.util.List;

/**
 * 传输任务
 * 
 * 
 */
public class TransferTask {
    
    public String taskId;
    public List<FileInfo> files;
    
}
