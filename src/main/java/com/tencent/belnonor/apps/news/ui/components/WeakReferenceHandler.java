/*
 * Handler that holds its target only weakly and passes each message, together with the target, to
 * onMessage, so pending messages do not keep the target alive. Messages that arrive after the
 * target has been collected are logged and dropped.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;

public abstract  class WeakReferenceHandler<T> extends Handler {

    private WeakReference<T> reference;

    public WeakReferenceHandler(T referent) {
        // Defaults to the main looper, so onMessage runs on the UI thread.
        super(Looper.getMainLooper());
        reference = new WeakReference<>(referent);

    }

    public WeakReferenceHandler(T referent, Looper loop) {
        super(loop);
        reference = new WeakReference<>(referent);
    }

    @Override
    public final void handleMessage(Message msg) {
        T referent = reference.get();
        if (referent == null) {
            FileLog.logError("WeakReferenceHandler", "mReference 为空");
        } else {
            onMessage(referent, msg);
        }
    }

    protected abstract void onMessage(T referent, Message msg);
}
