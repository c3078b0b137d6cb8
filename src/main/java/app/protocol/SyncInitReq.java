package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Sync init request: init data, country code, server info, status info, the module data (e) of the
 * module type (f: 1 audio, 4 files, 6 call log) and the auto-login flag (g).
 * Field tags are assigned in declaration order.
 */
public final class SyncInitReq extends PrileLia {

    public SyncInitData a = null;
    public String b = "";
    public SyncServerInfo c = null;
    public SyncStatusInfo d = null;
    public byte[] e = null;
    public int f = 0;
    public int g = 0;

    public SyncInitReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
        if (b != null) {
            _os.write(b, 1);
        }
        if (c != null) {
            _os.write(c, 2);
        }
        if (d != null) {
            _os.write(d, 3);
        }
        if (e != null) {
            _os.write(e, 4);
        }
        _os.write(f, 5);
        _os.write(g, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = (SyncInitData) _is.read(cache_a, 0, false);
        b = _is.readString(1, false);
        c = (SyncServerInfo) _is.read(cache_c, 2, false);
        d = (SyncStatusInfo) _is.read(cache_d, 3, false);
        e = _is.read(cache_e, 4, false);
        f = _is.read(f, 5, false);
        g = _is.read(g, 6, false);
    }

    static SyncInitData cache_a;
    static SyncServerInfo cache_c;
    static SyncStatusInfo cache_d;
    static byte[] cache_e;

    static {
        cache_a = new SyncInitData();
        cache_c = new SyncServerInfo();
        cache_d = new SyncStatusInfo();
        cache_e = new byte[1];
        cache_e[0] = 0;
    }
}
