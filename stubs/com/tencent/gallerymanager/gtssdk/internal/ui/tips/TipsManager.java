// Stand-in for the gallery photo-backup SDK's TipsManager (no registry serves it): keeps the
// live tips by id and the registered listeners, and delivers pushed and closed tips on the main
// thread to the listeners subscribed to the tip's pusher type.
package com.tencent.gallerymanager.gtssdk.internal.ui.tips;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TipsManager {
    private static final TipsManager INSTANCE = new TipsManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<TipsClickListener> listeners = new ArrayList<>();
    private final Map<Integer, TipsInfo> liveTips = new LinkedHashMap<>();

    private TipsManager() {
    }

    public static TipsManager getInstance() {
        return INSTANCE;
    }

    /** Adds listener and hands it the live tips it subscribes to. */
    public void register(final TipsClickListener listener) {
        final List<TipsInfo> current;
        synchronized (this) {
            if (listener == null || listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
            current = new ArrayList<>(liveTips.values());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TipsInfo info : current) {
                    if (isSubscribed(listener, info)) {
                        listener.onTipsCome(info, null);
                    }
                }
            }
        });
    }

    public synchronized void unregister(TipsClickListener listener) {
        listeners.remove(listener);
    }

    /** Pushes a tip; it replaces a live tip with the same id. */
    public void pushTips(int pusherType, int tipsId, int flags, int style, String message) {
        final TipsInfo info = new TipsInfo();
        info.pusherType = pusherType;
        info.tipsId = tipsId;
        info.flags = flags;
        info.style = style;
        info.message = message;
        final List<TipsClickListener> targets;
        synchronized (this) {
            liveTips.put(tipsId, info);
            targets = new ArrayList<>(listeners);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TipsClickListener listener : targets) {
                    if (isSubscribed(listener, info)) {
                        listener.onTipsCome(info, null);
                    }
                }
            }
        });
    }

    /** Takes the live tip with this id down and tells its subscribers it is closed. */
    public void updateTips(int tipsId) {
        final TipsInfo info;
        final List<TipsClickListener> targets;
        synchronized (this) {
            info = liveTips.remove(tipsId);
            targets = new ArrayList<>(listeners);
        }
        if (info == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TipsClickListener listener : targets) {
                    if (isSubscribed(listener, info)) {
                        listener.onCloseTips(info);
                    }
                }
            }
        });
    }

    private static boolean isSubscribed(TipsClickListener listener, TipsInfo info) {
        return (listener.getSubscribeEvents() & info.pusherType) == info.pusherType;
    }
}
