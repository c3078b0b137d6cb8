/*
 * Contract for app-info stores keyed by package name, implemented by the memory and disk layers.
 */
package softlock.cache;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

public interface AppInfoStore
{
    void save(final LocalAppInfo info);
    
    LocalAppInfo load(final String packageName);
}
