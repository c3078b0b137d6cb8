/*
 * Singleton countdown that starts at 60 and steps once per second through a one-shot
 * DelayedCallback that reschedules itself, reporting each step and the end to a single
 * CountdownListener.
 */
package com.tencent.belnonor.ui.account;

import com.tencent.belnonor.sdk.utils.DelayedCallback;

import app.callback3.TimeoutListener;

public class VerifyCountdown {
    private int remaining = 60;
    private DelayedCallback ticker;
    /**
     * Each callback decrements remaining. Starting from 60, onTick receives 59 down to 1, and the
     * 60th callback resets to 60, cancels the ticker and calls onFinished.
     */
    private TimeoutListener tickListener = new TimeoutListener() {
        @Override
        public void onTimeout(int type) {
            remaining--;
            if (remaining <= 0) {
                resetRemaining();
                stopTicker();
                if (listener != null) {
                    listener.onFinished();
                }
            } else {
                if (listener != null) {
                    listener.onTick(remaining);
                }
                startTicker();
            }
        }
    };
    
    private CountdownListener listener;

    private volatile static VerifyCountdown instance;

    private VerifyCountdown() {
        ticker = new DelayedCallback(tickListener);
    }

    public static VerifyCountdown getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a half-built
        // instance.
        if (instance == null) {
            synchronized (VerifyCountdown.class) {
                if (instance == null) {
                    instance = new VerifyCountdown();
                }
            }
        }
        return instance;
    }

    public void startTicker() {
        // Schedules one callback after 1000 ms; repetition comes from the callback calling this
        // again.
        ticker.schedule(1000);
    }

    public void stopTicker() {
        ticker.cancel();
    }

    public int getRemaining() {
        return remaining;
    }

    public void resetRemaining() {
        remaining = 60;
    }
    
    /**
     * Only one listener is kept: a new one replaces the old, and null silences the ticks.
     */
    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public interface CountdownListener {
        public void onTick(int remaining);
        public void onFinished();
    }
}
