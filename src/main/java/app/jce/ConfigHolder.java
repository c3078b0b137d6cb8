package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * Wraps one AccountInfo2 under tag 0.
 */
public final class ConfigHolder extends f_2
{
    public AccountInfo2 config;
    static AccountInfo2 _cache_config;

    public ConfigHolder()
    {
        config = null;
    }

    /**
     * Stores the reference, so the holder and the caller share one AccountInfo2.
     */
    public ConfigHolder(AccountInfo2 value)
    {
        config = null;
        config = value;
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(config, 0);
    }

    @Override
    public void readFrom(d_2 in)
    {
        // Created on first read and shared by all instances.
        if (_cache_config == null)
        {
            _cache_config = new AccountInfo2();
        }
        config = (AccountInfo2)in.a(_cache_config, 0, true);
    }
}
