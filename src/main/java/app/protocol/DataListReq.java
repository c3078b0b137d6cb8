package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The ids of the data the client sends (a).
 * Field tags are assigned in declaration order.
 */
public final class DataListReq extends PrileLia {

    public ArrayList<String> a = null;

    public DataListReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = (ArrayList<String>) _is.read(cache_a, 0, false);
    }

    static ArrayList<String> cache_a;

    static {
        cache_a = new ArrayList<String>();
        cache_a.add("");
    }
}
