package lifecycle;

/**
 * Lifecycle hook of a photo screen or fragment: they report resume and destroy to it. Work the
 * screen starts (an operation on its photos) is handed the helper and reports back only while
 * the screen is not destroyed.
 */
public class LifecycleHelper {
    private volatile boolean destroyed;

    public void onResume() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public LifecycleHelper getLifecycle() {
        return this;
    }

    /** Names this screen's lifecycle among others. */
    public String getKey() {
        return Integer.toHexString(System.identityHashCode(this));
    }
}
