package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Asks for the client map: country code, display name, package type, whether a map exists (161 no,
 * 162 yes), VIP level and coins.
 * Field tags are assigned in declaration order.
 */
public final class GetClientMapReq extends PrileLia {

    public String a = "";
    public String b = "";
    public int c = 0;
    public int d = 0;
    public int e = 0;
    public int f = 0;

    public GetClientMapReq() {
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
        _os.write(d, 3);
        _os.write(e, 4);
        _os.write(f, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.readString(0, false);
        b = _is.readString(1, false);
        c = _is.read(c, 2, false);
        d = _is.read(d, 3, false);
        e = _is.read(e, 4, false);
        f = _is.read(f, 5, false);
    }
}
