package lifecycle;

/**
 * Lifecycle hook of a photo screen or fragment: they report resume and destroy to it. The
 * screens of this build register no work with it, so the calls only mark the points.
 */
public class LifecycleHelper {

    public void onResume() {
    }

    public void onDestroy() {
    }
}
