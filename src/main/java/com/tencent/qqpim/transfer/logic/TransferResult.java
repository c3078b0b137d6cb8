/*
 * Outcome delivered to TransferResultListener. It carries a status, a type that names the receive
 * or send step it belongs to, the files involved and a progress value.
 */
package com.tencent.qqpim.transfer.logic;

import java.util.List;

/**
 * 传输结果
 * 
 * 
 */
public class TransferResult {
    
    public ResultStatus status;
    public ResultType type;
    
    public List<FileInfo> files;
    public int progress;
    
    public static enum ResultStatus {
        SUCC,
        FAIL ,
        CANCLE ;
    }
    
    public static enum ResultType {
        RECEIVE_FILE_LIST,
        RECEIVE_THUMB ,
        RECEIVE_FILE,
        SEND_FILE_LIST,
        RECEIVE_FILE_PROCESS,
        SEND_FILE ;
        
        /**
         * Returns a fresh array of all types in declaration order.
         */
        public static ResultType[] copyValues() {
            return values().clone();
        }
    }
}
