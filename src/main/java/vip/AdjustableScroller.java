/*
 * Scroller that ignores any duration a caller passes to startScroll and animates every scroll over
 * scrollDuration milliseconds instead.
 */
package vip;

import android.content.Context;
import android.widget.Scroller;

public class AdjustableScroller extends Scroller {
    /**
     * Defaults to 800 ms; a new value only affects scrolls started after setScrollDuration is
     * called.
     */
    private int scrollDuration = 800;

    public void setScrollDuration(int milliseconds) {
        scrollDuration = milliseconds;
    }

    public AdjustableScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore passed in duration. Use our own.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Without this override the four-argument form would use Scroller's own default duration,
        // so both entry points are routed through scrollDuration.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

}
