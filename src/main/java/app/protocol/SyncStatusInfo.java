package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The account's profile sent at init: phone, email, last login time, avatar, region, signature,
 * friend ids, gender, age, level, package type and the two fixed client flags (l, m).
 * Field tags are assigned in declaration order.
 */
public final class SyncStatusInfo extends PrileLia {

    public String a = "";
    public String b = "";
    public long c = 0L;
    public String d = "";
    public String e = "";
    public String f = "";
    public ArrayList<Integer> g = null;
    public short h = (short) 0;
    public short i = (short) 0;
    public int j = 0;
    public int k = 0;
    public int l = 0;
    public int m = 0;

    public SyncStatusInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
        if (b != null) {
            _os.write(b, 1);
        }
        _os.write(c, 2);
        if (d != null) {
            _os.write(d, 3);
        }
        if (e != null) {
            _os.write(e, 4);
        }
        if (f != null) {
            _os.write(f, 5);
        }
        if (g != null) {
            _os.write(g, 6);
        }
        _os.write(h, 7);
        _os.write(i, 8);
        _os.write(j, 9);
        _os.write(k, 10);
        _os.write(l, 11);
        _os.write(m, 12);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.readString(0, false);
        b = _is.readString(1, false);
        c = _is.read(c, 2, false);
        d = _is.readString(3, false);
        e = _is.readString(4, false);
        f = _is.readString(5, false);
        g = (ArrayList<Integer>) _is.read(cache_g, 6, false);
        h = _is.read(h, 7, false);
        i = _is.read(i, 8, false);
        j = _is.read(j, 9, false);
        k = _is.read(k, 10, false);
        l = _is.read(l, 11, false);
        m = _is.read(m, 12, false);
    }

    static ArrayList<Integer> cache_g;

    static {
        cache_g = new ArrayList<Integer>();
        cache_g.add(0);
    }
}
