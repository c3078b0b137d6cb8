package tween;

import java.util.ArrayList;
import java.util.List;

/**
 * One running animation value made by {@link TweenManager#createTween()}. It starts on the frame
 * after it was created, so easing, listeners and duration set right after creation all apply.
 */
public final class Tween {

    private Easing easing = Easing.create(1.0, 1.0);
    private final List<TweenListener> listeners = new ArrayList<TweenListener>();
    private long durationMs = 1000;
    private long startTime = -1;
    private double progress = 0;

    Tween() {
    }

    public void setEasing(Easing easing) {
        if (easing != null) {
            this.easing = easing;
        }
    }

    public void addListener(TweenListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * @param seconds length of the tween; 1.0 is one second
     */
    public void setDuration(double seconds) {
        durationMs = Math.max(0L, (long) (seconds * 1000));
    }

    /**
     * The eased progress of the current frame, from 0 at the start to the easing's end value.
     */
    public double getProgress() {
        return progress;
    }

    /**
     * Advances to the given frame time and tells the listeners. Returns false once the tween has
     * reached its end.
     */
    boolean step(long frameTimeMs) {
        if (startTime < 0) {
            startTime = frameTimeMs;
        }
        double t = durationMs == 0 ? 1 : (double) (frameTimeMs - startTime) / durationMs;
        if (t > 1) {
            t = 1;
        }
        progress = easing.apply(t);
        for (TweenListener listener : new ArrayList<TweenListener>(listeners)) {
            listener.onUpdate(this);
        }
        return t < 1;
    }
}
