package app.util4;

import android.os.Handler;
import android.os.Looper;

public class MainThread2 {
    /**
     * On the main thread the runnable runs at once, before this returns; otherwise it is queued.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            MainHandlerHolder.handler.post(runnable);
        }
    }

    /**
     * Always queues the runnable on the main thread, even when called from it, so it runs after
     * the caller's current work.
     */
    public static void post(Runnable runnable) {
        MainHandlerHolder.handler.post(runnable);
    }

    /**
     * Always posts, even from the main thread; delay is in milliseconds.
     */
    public static void runOnMainThreadDelayed(Runnable runnable, long delay) {
        MainHandlerHolder.handler.postDelayed(runnable, delay);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * The holder class defers creating the Handler until first use.
     */
    private static class MainHandlerHolder {
        private static Handler handler = new Handler(Looper.getMainLooper());
    }
}
