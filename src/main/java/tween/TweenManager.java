package tween;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives every {@link Tween} from the main looper, one step about every 16 ms (60 frames a
 * second), and drops a tween once it has ended.
 */
public final class TweenManager {

    private static final long FRAME_MS = 16;

    private static volatile TweenManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Tween> running = new ArrayList<Tween>();
    private boolean ticking = false;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            List<Tween> current;
            synchronized (running) {
                current = new ArrayList<Tween>(running);
            }
            List<Tween> ended = new ArrayList<Tween>();
            for (Tween tween : current) {
                if (!tween.step(now)) {
                    ended.add(tween);
                }
            }
            synchronized (running) {
                running.removeAll(ended);
                ticking = !running.isEmpty();
                if (ticking) {
                    handler.postDelayed(this, FRAME_MS);
                }
            }
        }
    };

    private TweenManager() {
    }

    public static TweenManager getInstance() {
        if (instance == null) {
            synchronized (TweenManager.class) {
                if (instance == null) {
                    instance = new TweenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Creates a tween and schedules it; its first frame comes on the next pass of the main
     * looper.
     */
    public Tween createTween() {
        Tween tween = new Tween();
        synchronized (running) {
            running.add(tween);
            if (!ticking) {
                ticking = true;
                handler.post(frame);
            }
        }
        return tween;
    }
}
