/*
 * Keeps one process-wide integer counter. The instance is created lazily with double-checked
 * locking on a volatile field. Increment, decrement and read all lock on the class object, so they
 * never interleave.
 */
package com.tencent.belnonor.apps.news.ui;

public class ActiveCounter {
    /**
     * Starts at zero and has no bounds, so decrement can take it below zero.
     */
    private int count;
    private static volatile ActiveCounter instance;

    private ActiveCounter() {

    }

    public static ActiveCounter getInstance() {
        if (instance == null) {
            synchronized (ActiveCounter.class) {
                if (instance == null) {
                    instance = new ActiveCounter();
                }
            }
        }
        return instance;
    }

    public void increment() {
        synchronized (ActiveCounter.class) {
            count++;
        }
    }

    public void decrement() {
        synchronized (ActiveCounter.class) {
            count--;
        }
    }

    public int getCount() {
        synchronized (ActiveCounter.class) {
            return count;
        }
    }
}
