/*
 * Two-level app-info cache. Saves write to memory, then disk. Loads try memory first, then fall
 * back to disk and put the disk result into memory.
 */
package softlock.cache;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

public class CompositeAppInfoCache implements AppInfoStore
{
    private AppInfoStore diskStore;
    private AppInfoStore memoryStore;
    
    public CompositeAppInfoCache() {
        this.diskStore = new DiskAppInfoStore();
        this.memoryStore = new MemoryAppInfoStore();
    }
    
    @Override
    public void save(final LocalAppInfo info) {
        this.memoryStore.save(info);
        this.diskStore.save(info);
    }
    
    @Override
    public LocalAppInfo load(final String pkg) {
        LocalAppInfo tmpInfo = this.memoryStore.load(pkg);
        if (null != tmpInfo) {
            return tmpInfo;
        }
        final LocalAppInfo info = this.diskStore.load(pkg);
        // A null result from disk is passed on as well; the memory store ignores null.
        this.memoryStore.save(info);
        return info;
    }
}
