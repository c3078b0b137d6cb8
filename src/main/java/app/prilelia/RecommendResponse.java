package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Answer to a RecommendRequest: a result code (0 = success) and one entry per requested item.
 * Field tags are assigned in declaration order.
 */
public final class RecommendResponse extends PrileLia {

    public int resultCode = 0;
    public ArrayList<RecommendResponseEntry> entries = null;

    public RecommendResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        if (entries != null) {
            _os.write(entries, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        entries = (ArrayList<RecommendResponseEntry>) _is.read(cache_entries, 1, false);
    }

    static ArrayList<RecommendResponseEntry> cache_entries;

    static {
        cache_entries = new ArrayList<RecommendResponseEntry>();
        cache_entries.add(new RecommendResponseEntry());
    }
}
