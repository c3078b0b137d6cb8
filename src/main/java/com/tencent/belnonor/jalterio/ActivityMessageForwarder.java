/*
 * Routes Messages produced elsewhere to the Handler of one of two activity types. It holds the
 * activity only through a weak reference, so a long-running producer does not keep a finished
 * activity in memory. Each message is handled on the handler's looper thread, not on the
 * producer's thread.
 */
package com.tencent.belnonor.jalterio;

import android.app.Activity;
import android.os.Message;

import com.tencent.belnonor.ui.packcontact.MessageConsumer;
import com.tencent.belnonor.ui.jalterio.JalteRioListActivity;
import com.tencent.belnonor.ui.jalterio.JalteRioMainActivity;

import java.lang.ref.WeakReference;

public class ActivityMessageForwarder implements MessageConsumer {
    private WeakReference<Activity> activityRef = null;

    public ActivityMessageForwarder(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void consumeMessage(Message message) {
        // The message is dropped without notice if the activity was collected, is some other type,
        // or has no handler.
        Activity activity = this.activityRef.get();
        if (activity != null && (activity instanceof JalteRioMainActivity)) {
            JalteRioMainActivity wca = (JalteRioMainActivity) activity;
            if (wca.getHandler() != null) {
                wca.getHandler().sendMessage(message);
            }
        } else if (activity != null && (activity instanceof JalteRioListActivity)) {
            JalteRioListActivity cla = (JalteRioListActivity) activity;
            if (cla.getHandler() != null) {
                cla.getHandler().sendMessage(message);
            }
        }
    }
}
