package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Answer to the recycle-bin query (cmd 7025, QueryRequester): result 0 means success, items holds
 * the entries of the asked page and total the count passed on to the listener.
 * Field tags are assigned in declaration order.
 */
public final class QueryResponse extends PrileLia {

    public int result = 0;
    public ArrayList<RecycleItem> items = null;
    public int total = 0;

    public QueryResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (items != null) {
            _os.write(items, 1);
        }
        _os.write(total, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        items = (ArrayList<RecycleItem>) _is.read(cache_items, 1, false);
        total = _is.read(total, 2, false);
    }

    static ArrayList<RecycleItem> cache_items;

    static {
        cache_items = new ArrayList<RecycleItem>();
        cache_items.add(new RecycleItem());
    }
}
