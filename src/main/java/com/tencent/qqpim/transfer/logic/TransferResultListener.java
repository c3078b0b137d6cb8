/*
 * Single callback through which the transfer logic delivers each translated TransferResult.
 */
package com.tencent.qqpim.transfer.logic;

/**
 * 传输结果回调
 * 
 * 
 */
public interface TransferResultListener {
    
    void onResult(TransferResult result);
}
