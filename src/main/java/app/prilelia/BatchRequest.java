package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * A request for one or more recommend pages, one SyncParams per page.
 * Field tags are assigned in declaration order.
 */
public final class BatchRequest extends PrileLia {

    public ArrayList<SyncParams> items = null;

    public BatchRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (items != null) {
            _os.write(items, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        items = (ArrayList<SyncParams>) _is.read(cache_items, 0, false);
    }

    static ArrayList<SyncParams> cache_items;

    static {
        cache_items = new ArrayList<SyncParams>();
        cache_items.add(new SyncParams());
    }
}
