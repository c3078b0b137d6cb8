package tween;

/**
 * Receives the frames of a {@link Tween}.
 */
public interface TweenListener {

    /**
     * Called on the main thread once per frame while the tween runs, and once more with progress
     * 1 when it ends.
     */
    void onUpdate(Tween tween);
}
