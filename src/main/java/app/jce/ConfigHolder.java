/*
 * Wraps one AccountInfo2 struct under tag 0, which readFrom requires to be present.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ConfigHolder extends PrileLia
{
    public AccountInfo2 config;
    static AccountInfo2 _cache_config;

    public ConfigHolder()
    {
        config = null;
    }

    public ConfigHolder(AccountInfo2 value)
    {
        config = null;
        config = value;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(config, 0);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        // The prototype is created on the first read and shared by all instances; it only selects
        // the struct type decoded at tag 0.
        if (_cache_config == null)
        {
            _cache_config = new AccountInfo2();
        }
        config = (AccountInfo2)in.read(_cache_config, 0, true);
    }
}
