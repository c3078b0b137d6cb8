/*
 * Process-wide singleton that forwards save and load to one CompositeAppInfoCache, so all callers
 * share the same memory and disk layers. getInstance uses double-checked locking on the volatile
 * field so the instance is created only once.
 */
package softlock.cache;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

public class AppInfoCache {
    private CompositeAppInfoCache cache;
    private static volatile AppInfoCache instance;

    private AppInfoCache() {
        this.cache = new CompositeAppInfoCache();
    }

    public static AppInfoCache getInstance() {
        if (AppInfoCache.instance == null) {
            synchronized (AppInfoCache.class) {
                if (AppInfoCache.instance == null) {
                    AppInfoCache.instance = new AppInfoCache();
                }
            }
        }
        return AppInfoCache.instance;
    }

    public void save(LocalAppInfo info) {
        this.cache.save(info);
    }

    public LocalAppInfo load(String pkg) {
        return this.cache.load(pkg);
    }
}
