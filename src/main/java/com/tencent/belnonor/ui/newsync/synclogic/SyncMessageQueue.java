/*
 * Holds pending sync messages in a priority queue ordered by event code, next to a Bundle
 * recording each offered message by event number and a retry event value. offer, poll and clear
 * lock on the class object, so these three exclude each other across all instances, while the
 * store getter, putSyncType and the retry accessors take no lock.
 */
package com.tencent.belnonor.ui.newsync.synclogic;

import android.os.Bundle;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 对消息队列进行封装
 */
public class SyncMessageQueue {

    private static final String TAG = "e";
    private int syncLimit = 200;
    private int retryEvent = -1;
    /**
     * Lowest event code comes out first: after offering events 2 and 0, poll returns event 0. The
     * capacity of 18 only sizes the initial array.
     */
    private PriorityBlockingQueue<SyncMessage> messageQueue = new PriorityBlockingQueue<SyncMessage>(18, new Comparator<SyncMessage>() {
        @Override
        public int compare(SyncMessage o1, SyncMessage o2) {

            return o1.getSyncEvent() - o2.getSyncEvent();
        }
    });

    public Bundle getMessageStore() {
        return messageStore;
    }
    /**
     * Keys are the event number as a string, so a later message with the same event replaces the
     * earlier one.
     */
    private Bundle messageStore = new Bundle();

    public void putSyncType(int syncType) {
        messageStore.putInt("SYNC_TYPE", syncType);
    }

    public int getRetryEvent() {
        return retryEvent;
    }

    public void setRetryEvent(int retryEvent){
        this.retryEvent = retryEvent;
    }
    /**
     * 移除所有的事件对象
     */
    public void clear() {
        // A new Bundle replaces the store instead of emptying it, and retryEvent returns to -1.
        synchronized (SyncMessageQueue.class) {
            messageStore = new Bundle();
            this.retryEvent = -1;
            messageQueue.clear();
        }
    }

    public SyncMessage poll() {
        synchronized (SyncMessageQueue.class) {
            // Returns null when empty instead of waiting; the dispatcher loop relies on this to
            // retry.
            if (messageQueue.size() > 0) {
                SyncMessage message = messageQueue.poll();
                FileLog.logInfo(TAG, "poll ： " + message.toString());
                return message;
            } else
                return null;
        }
    }

    public void offer(SyncMessage event) {
        synchronized (SyncMessageQueue.class) {
            messageQueue.offer(event);
            FileLog.logInfo(TAG, "putMessage " + event.toString());
            FileLog.logInfo("devtrace", "sync Message :  " + event.toString() );
            // The store write happens inside the lock.
            messageStore.putParcelable(Integer.toString(event.getSyncEvent()), event);
        }
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for(SyncMessage msg : messageQueue ){
            result.append(msg.toString());
            result.append("\n");
        }
        return result.toString();
    }
}
