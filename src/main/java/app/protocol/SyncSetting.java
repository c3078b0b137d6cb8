package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The device profile sent with data and end requests (SyncProtocolProcessor.setDeviceProfile): SDK
 * version, OS type, network type, screen size and dpi, CPU cores, battery, memory and storage, signal,
 * battery state, SIM type, device id, OS version, product name, protocol version, CPU load, free disk
 * and RAM, thread count, last error and retry delay, in that order.
 * Field tags are assigned in declaration order.
 */
public final class SyncSetting extends PrileLia {

    public int a = 0;
    public int b = 0;
    public int c = 0;
    public short d = (short) 0;
    public short e = (short) 0;
    public short f = (short) 0;
    public short g = (short) 0;
    public short h = (short) 0;
    public short i = (short) 0;
    public short j = (short) 0;
    public short k = (short) 0;
    public short l = (short) 0;
    public int m = 0;
    public String n = "";
    public String o = "";
    public String p = "";
    public int q = 0;
    public short r = (short) 0;
    public short s = (short) 0;
    public short t = (short) 0;
    public short u = (short) 0;
    public short v = (short) 0;
    public short w = (short) 0;

    public SyncSetting() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(a, 0);
        _os.write(b, 1);
        _os.write(c, 2);
        _os.write(d, 3);
        _os.write(e, 4);
        _os.write(f, 5);
        _os.write(g, 6);
        _os.write(h, 7);
        _os.write(i, 8);
        _os.write(j, 9);
        _os.write(k, 10);
        _os.write(l, 11);
        _os.write(m, 12);
        if (n != null) {
            _os.write(n, 13);
        }
        if (o != null) {
            _os.write(o, 14);
        }
        if (p != null) {
            _os.write(p, 15);
        }
        _os.write(q, 16);
        _os.write(r, 17);
        _os.write(s, 18);
        _os.write(t, 19);
        _os.write(u, 20);
        _os.write(v, 21);
        _os.write(w, 22);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        b = _is.read(b, 1, false);
        c = _is.read(c, 2, false);
        d = _is.read(d, 3, false);
        e = _is.read(e, 4, false);
        f = _is.read(f, 5, false);
        g = _is.read(g, 6, false);
        h = _is.read(h, 7, false);
        i = _is.read(i, 8, false);
        j = _is.read(j, 9, false);
        k = _is.read(k, 10, false);
        l = _is.read(l, 11, false);
        m = _is.read(m, 12, false);
        n = _is.readString(13, false);
        o = _is.readString(14, false);
        p = _is.readString(15, false);
        q = _is.read(q, 16, false);
        r = _is.read(r, 17, false);
        s = _is.read(s, 18, false);
        t = _is.read(t, 19, false);
        u = _is.read(u, 20, false);
        v = _is.read(v, 21, false);
        w = _is.read(w, 22, false);
    }
}
