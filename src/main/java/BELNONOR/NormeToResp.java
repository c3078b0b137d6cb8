package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class NormeToResp extends PrileLia {

    public int ret = 0;
    public ArrayList<NormeToEntry> entries = null;

    public NormeToResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ret, 0);
        if (entries != null) {
            _os.write(entries, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        ret = _is.read(ret, 0, false);
        entries = (ArrayList<NormeToEntry>) _is.read(cache_entries, 1, false);
    }

    static ArrayList<NormeToEntry> cache_entries;

    static {
        cache_entries = new ArrayList<NormeToEntry>();
        cache_entries.add(new NormeToEntry());
    }
}
