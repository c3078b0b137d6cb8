package shark;

/**
 * Told each time the shark session fetches the device guid.
 */
public interface LoadCallback {

    void onLoad(int errorCode, String guid);
}
