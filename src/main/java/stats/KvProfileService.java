// The analytics key/value profile (key/value state reported to the maker's statistics server).
// Nothing binds an implementation, so core.ServiceHub.getService(KvProfileService.class) gives null.
package stats;

public interface KvProfileService {

    void put(int key, int value);

    void commit(long delay);
}
