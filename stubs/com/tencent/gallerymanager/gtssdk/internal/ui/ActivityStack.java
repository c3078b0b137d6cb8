// Stand-in for the gallery photo-backup SDK's ActivityStack (no registry serves it): the SDK's
// open activities in start order and the one currently in the foreground, held weakly.
package com.tencent.gallerymanager.gtssdk.internal.ui;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();

    private final List<WeakReference<Activity>> stack = new ArrayList<>();
    private WeakReference<Activity> current;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void push(Activity activity) {
        if (activity == null) {
            return;
        }
        prune(null);
        stack.add(new WeakReference<>(activity));
    }

    public synchronized void remove(Activity activity) {
        prune(activity);
    }

    public synchronized void setCurrent(Activity activity) {
        current = activity == null ? null : new WeakReference<>(activity);
    }

    /** Clears the foreground activity only when it is this one. */
    public synchronized void clearCurrent(Activity activity) {
        if (current != null && current.get() == activity) {
            current = null;
        }
    }

    private void prune(Activity target) {
        for (Iterator<WeakReference<Activity>> it = stack.iterator(); it.hasNext(); ) {
            Activity activity = it.next().get();
            if (activity == null || activity == target) {
                it.remove();
            }
        }
    }
}
