package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Cloud record counts: result code and one entry per data type.
 */
public final class RecordNumResponse extends PrileLia {

    public int resultCode = 0;
    public ArrayList<RecordNumItem> items = null;

    public RecordNumResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        if (items != null) {
            _os.write(items, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        items = (ArrayList<RecordNumItem>) _is.read(cache_items, 1, false);
    }

    static ArrayList<RecordNumItem> cache_items;

    static {
        cache_items = new ArrayList<RecordNumItem>();
        cache_items.add(new RecordNumItem());
    }
}
