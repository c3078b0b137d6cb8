package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Answer to the end of a module's stream: the count of the module's items the server took (a),
 * the count of photos it asks for (b) and their photo MD5s (c).
 * Field tags are assigned in declaration order.
 */
public final class StreamDataEndRet extends PrileLia {

    public int a = 0;
    public int b = 0;
    public ArrayList<String> c = null;

    public StreamDataEndRet() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(a, 0);
        _os.write(b, 1);
        if (c != null) {
            _os.write(c, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        b = _is.read(b, 1, false);
        c = (ArrayList<String>) _is.read(cache_c, 2, false);
    }

    static ArrayList<String> cache_c;

    static {
        cache_c = new ArrayList<String>();
        cache_c.add("");
    }
}
