/*
 * Shared state for the socket delegates: one state listener, the connection listener, the port and
 * the established flag. Despite the plural names it holds a single state listener, and each add
 * replaces the last one. notifyAllListeners waits for a listener to be registered, then calls
 * notifySocketChanged under the read lock. Subclasses override that hook to pick the client or
 * server callback.
 */
package com.tencent.transfer.services.socketdelegate;

import com.tencent.wscl.common.util.LogUtil;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class BaseSocketDelegate {
    private static final String TAG = "BaseSocketDelegate";
    
    private ISocketDelegateListener mListeners;
    
    ISocketDelegateConnListener  mConnListner = null;
    
    int mPort = 0;
    
    boolean isEstablished() {
        return isEstablished;
    }
    
    void setEstablished(boolean isEstablished) {
        this.isEstablished = isEstablished;
    }

    private boolean isEstablished = false;

    private ReadWriteLock                               mListenerReadWriteLock = new ReentrantReadWriteLock();
    
    
    /**
     * 增加连接监听器
     * @param listener
     */
    void addToListeners(ISocketDelegateListener listener) {
    	// A null argument returns early, so it cannot clear a listener that is already registered.
    	if(listener == null) {
    		return;
    	}
    	
        LogUtil.v(TAG, "addToListeners listener is:" + listener.getClass().getName());
        
        try{
        	// 加写锁
        	mListenerReadWriteLock.writeLock().lock();
        	
        	// Replaces any earlier listener; only the most recent one receives messages.
        	mListeners = listener;
        } finally{
        	mListenerReadWriteLock.writeLock().unlock();
        }
    }

    
    /**
     * 通知所有连接监听器，Socket状态改变
     * @param msg
     */
    void notifyAllListeners(final ISocketDelegateListener.DelegateMsg msg) {
    	
        // 等待监听器注册，最多约80秒
        int count = 400;
        // Polls every 200 ms. count starts at 400 and the loop breaks once it drops below 0, so it
        // sleeps at most 401 times, about 80.2 seconds, on the calling thread. An interrupt is
        // only printed and still uses up one try.
        while (mListeners == null) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count--;
            if (count < 0) {
                break;
            }
        }
        
        try{
        	// 加读锁
        	mListenerReadWriteLock.readLock().lock();
        	
        	// If no listener arrived before the wait ran out, the message is dropped without
        	// notice.
        	if(mListeners == null) {
        		return;
        	}
            LogUtil.v(TAG, "notifyAllListeners listener is:" + mListeners.getClass().getName() + " msg:" + msg.result + " retcode:" + msg.errCode);
        	notifySocketChanged(mListeners, msg);
        } finally{
        	mListenerReadWriteLock.readLock().unlock();
        }   
    }
    
    /**
     * 通知Socket状态改变，监听者构造者负责继承实现
     * @param listener
     * @param msg
     */
    protected void notifySocketChanged(ISocketDelegateListener listener, final ISocketDelegateListener.DelegateMsg msg) {
        
    }
}
