package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class SoftInfoRequest extends PrileLia {

    public ContactItem context = null;
    public ArrayList<String> names = null;
    public ArrayList<String> excludes = null;

    public SoftInfoRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (context != null) {
            _os.write(context, 0);
        }
        if (names != null) {
            _os.write(names, 1);
        }
        if (excludes != null) {
            _os.write(excludes, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        context = (ContactItem) _is.read(cache_context, 0, false);
        names = (ArrayList<String>) _is.read(cache_names, 1, false);
        excludes = (ArrayList<String>) _is.read(cache_excludes, 2, false);
    }

    static ContactItem cache_context;
    static ArrayList<String> cache_names;
    static ArrayList<String> cache_excludes;

    static {
        cache_context = new ContactItem();
        cache_names = new ArrayList<String>();
        cache_names.add("");
        cache_excludes = new ArrayList<String>();
        cache_excludes.add("");
    }
}
