package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class ProfileEnvelope extends f_2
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
    public void writeTo(e_2 out)
    {
        out.a(profile, 0);
        out.a(version, 1);
        // extra is written only when non-null. readFrom reads tag 2 with false to match.
        if (extra != null)
        {
            out.a(extra, 2);
        }
    }

    @Override
    public void readFrom(d_2 in)
    {
        if (_cache_profile == null)
        {
            _cache_profile = new ProfileInfo();
        }
        profile = (ProfileInfo)in.a(_cache_profile, 0, true);
        // Read with false, although writeTo always writes version.
        version = in.a(version, 1, false);
        if (_cache_extra == null)
        {
            // One-byte prototype, created on first read and shared.
            _cache_extra = (new byte[] {
                0
            });
        }
        extra = (byte[])in.a(_cache_extra, 2, false);
    }

}
