package uiutil;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Turns over the device slots of the pairing screens: start fades every slot out; when that is
 * done the listener picks the slots to fade in again (showViews) for the devices found.
 */
public class DeviceViewAnimator {

    private static final long FADE_MS = 200;

    /** Hears that the slots have faded out. */
    public interface Listener {
        void onAnimationEnd();
    }

    private final List<TextView> views;
    private Listener listener = null;

    public DeviceViewAnimator(List<TextView> views) {
        this.views = views;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        for (View view : views) {
            view.animate().alpha(0f).setDuration(FADE_MS);
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                for (View view : views) {
                    view.setVisibility(View.INVISIBLE);
                }
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }, FADE_MS);
    }

    /** Fades in the slots at these positions of the list. */
    public void showViews(int... positions) {
        for (int position : positions) {
            View view = views.get(position);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(FADE_MS);
        }
    }
}
