/*
 * Runs a TimeoutListener callback once after a delay on a Handler: schedule posts one fixed
 * Runnable that reports event code 81, and cancel removes that same Runnable so a pending callback
 * does not fire.
 */
package com.tencent.belnonor.sdk.utils;

import android.os.Handler;
import android.os.Message;

import app.callback3.TimeoutListener;

/**
 * 延时提示
 */
public class DelayedCallback {
    
    private int eventCode = 81;
    private TimeoutListener listener;
    
    /**
     * Bound to the Looper of the thread that constructs this object, so the listener runs on that
     * thread; handleMessage stays empty because only the Runnable is posted.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
        } 
    };
    
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTimeout(eventCode);
            }
        }
    };
    
    public DelayedCallback(TimeoutListener listener){
        this.listener = listener;
    }

    /**
     * start task
     * 
     * @param delayMillis
     * @return boolean
     */
    public boolean schedule(int delayMillis) {
        if (handler != null && task != null) {
            handler.postDelayed(task, delayMillis);// 延时提示

        } else {
            return false;
        }
        return true;
    }

    /**
     * cancel task
     * 
     * @return
     */
    public boolean cancel() {
        if (handler != null && task != null) {
            handler.removeCallbacks(task);// 取消延时提示
        } else {
            return false;
        }
        return true;
    }
}
