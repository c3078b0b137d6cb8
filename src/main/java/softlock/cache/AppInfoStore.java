package softlock.cache;

import com.tencent.belnonor.common.software.LocalAppInfo;

public interface AppInfoStore
{
    void save(final LocalAppInfo info);
    
    LocalAppInfo load(final String packageName);
}
