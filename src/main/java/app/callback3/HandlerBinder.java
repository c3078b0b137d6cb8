package app.callback3;

import android.os.Handler;

/**
 * Receives an Android Handler through bind, with isActive and release alongside it.
 */
public interface HandlerBinder {
    void bind(Handler handler);

    boolean isActive();

    void release();
}
