/*
 * Handler that holds its target only weakly, so queued messages do not keep it alive. Once the
 * target is collected, messages are dropped; until then subclasses receive them through
 * handleTarget on the looper thread.
 */
package com.tencent.qqpimsecure.pushcore.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {

    private WeakReference<T> targetRef;

    public WeakHandler(T target, Looper looper) {
        super(looper);
        targetRef = new WeakReference<>(target);
    }

    @Override
    public final void handleMessage(Message msg) {
        T target = targetRef.get();
        if (target == null) {
            return;
        }
        handleTarget(target, msg);
    }

    protected abstract void handleTarget(T target, Message msg);
}
