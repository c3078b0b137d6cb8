package uitools;

/**
 * The touch ripple of a uilib row: a ripple starts at the touch point and, when it ends as an
 * active touch (the finger lifted inside the view), the view is told to run its click.
 */
public class RippleHelper {

    public interface RippleCallback {
        void cancelRipple();
    }

    private final RippleCallback callback;
    private boolean running;

    public RippleHelper(RippleCallback callback) {
        this.callback = callback;
    }

    public void startRipple(float x, float y, int width, int height) {
        running = true;
    }

    public void endRipple(boolean active) {
        if (!running) {
            return;
        }
        running = false;
        if (active) {
            callback.cancelRipple();
        }
    }
}
