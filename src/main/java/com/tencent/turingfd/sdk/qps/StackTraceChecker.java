/*
 * Runnable that checks whether a given class_method frame is on the stack of the thread running
 * it. On a match it sets the shared AtomicReference to TRUE, and it then wakes one thread waiting
 * on the shared lock object. If the cancel flag is already set it returns at once, without
 * notifying.
 */
package com.tencent.turingfd.sdk.qps;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class StackTraceChecker implements Runnable {

    public final AtomicBoolean cancelled;
    public final AtomicReference found;
    public final Object lock;

    public StackTraceChecker(AtomicBoolean key, AtomicReference data, long delayMs, Object target) {
        this.cancelled = key;
        this.found = data;
        this.lock = target;
    }

    @Override
    public void run() {
        if (cancelled.get())
            return;
        try {
            // Throwing and catching here captures the running thread's stack trace at this point.
            throw new Exception("");
        } catch (Exception e) {
            String obf = StringPool.decode(StringPool.TARGET_FRAME);
            StackTraceElement[] elements = e.getStackTrace();
            for (StackTraceElement element : elements) {
                // Each frame becomes className_methodName; for example, method run in class a.B
                // gives a.B_run, which is compared with the decoded target.
                String fingerprint = element.getClassName() + '_' + element.getMethodName();
                if (obf.equals(fingerprint)) {
                    found.set(Boolean.TRUE);
                }
            }
            Object obj = lock;
            // A waiter must wait on this same lock object to be woken, and notify wakes at most
            // one waiter.
            synchronized (obj) {
                obj.notify();
            }
        }
    }
}
