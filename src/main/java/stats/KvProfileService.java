// Stands in for stats.KvProfileService of the analytics SDK's KV profile (key/value state reported
// to the maker's statistics server; not in the tree, no registry serves it). Nothing binds an
// implementation, so core.ServiceHub.getService(KvProfileService.class) gives null.
package stats;

public interface KvProfileService {

    void put(int key, int value);

    void commit(long delay);
}
