/*
 * Memory layer that maps package names to weak references, so the garbage collector can drop
 * cached app info once nothing else holds it.
 */
package softlock.cache;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存
 *
 */
public class MemoryAppInfoStore implements AppInfoStore
{
    private Map<String, WeakReference> cache;
    
    public MemoryAppInfoStore() {
        this.cache = new HashMap<String, WeakReference>();
    }
    
    @Override
    public void save(final LocalAppInfo info) {
        if (this.cache == null || info == null) {
            return;
        }
        final String packageName = info.getPackageName();
        // Replaces the entry only when it is missing or points to a different object, including
        // one that has already been collected.
        if (!this.cache.containsKey(packageName) || this.cache.get(packageName).get() != info) {
            final WeakReference reference = new WeakReference(info);
            this.cache.put(packageName, reference);
        }
    }
    
    @Override
    public LocalAppInfo load(final String pkg) {
        if (this.cache == null || pkg == null) {
            return null;
        }
        if (this.cache.containsKey(pkg)) {
            // Returns null when the referent has been collected, which makes the composite cache
            // fall back to disk.
            return (LocalAppInfo) this.cache.get(pkg).get();
        }
        return null;
    }
}
