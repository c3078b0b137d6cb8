/*
 * Callback for Android Message objects, which implementers handle one at a time in onMessage.
 */
package com.tencent.qqpim.transfer.factory;

import android.os.Message;

/**
 * 消息监听器
 * 
 * 
 */
public interface MessageListener {
    
    public void onMessage(Message message);
}
