package safety;

import android.util.Log;
import android.view.View;

/**
 * Wraps actions that views post to the main thread so that an exception thrown by one of them is
 * logged instead of taking the whole app down.
 */
public final class SafeRunnables {
    private static final String TAG = "SafeRunnables";

    private SafeRunnables() {
    }

    /**
     * Returns a runnable that runs action and catches whatever it throws, logging it together with
     * the class of the view that posted it. A null action is returned as it is, so the view's own
     * null handling still applies.
     */
    public static Runnable wrap(final Runnable action, final View view) {
        if (action == null) {
            return null;
        }
        final String owner = view != null ? view.getClass().getName() : "unknown view";
        return new Runnable() {
            @Override
            public void run() {
                try {
                    action.run();
                } catch (Throwable t) {
                    Log.e(TAG, "action posted by " + owner + " failed", t);
                }
            }
        };
    }
}
