/*
 * Wraps a required ProfileInfo at tag 0, an optional version at tag 1 and an optional byte array
 * at tag 2, writing extra only when it is non-null.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ProfileEnvelope extends PrileLia
{
    public ProfileInfo profile;
    public int version;
    public byte extra[];
    static ProfileInfo _cache_profile;
    static byte _cache_extra[];

    public ProfileEnvelope()
    {
        profile = null;
        version = 0;
        extra = null;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(profile, 0);
        out.write(version, 1);
        if (extra != null)
        {
            out.write(extra, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        if (_cache_profile == null)
        {
            _cache_profile = new ProfileInfo();
        }
        profile = (ProfileInfo)in.read(_cache_profile, 0, true);
        // version is optional on read and keeps its current value when tag 1 is missing, even
        // though writeTo always emits it.
        version = in.read(version, 1, false);
        // The one-byte prototype only marks tag 2 as a byte array.
        if (_cache_extra == null)
        {
            _cache_extra = (new byte[] {
                0
            });
        }
        extra = in.read(_cache_extra, 2, false);
    }

}
