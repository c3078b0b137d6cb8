package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Reply of the portal tab list.
 * Field tags are assigned in declaration order.
 */
public final class HelpItemListReply extends PrileLia {

    public ArrayList<HelpItemJce> items = null;

    static ArrayList<HelpItemJce> cache_items;

    static {
        cache_items = new ArrayList<HelpItemJce>();
        cache_items.add(new HelpItemJce());
    }

    public HelpItemListReply() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (items != null) {
            _os.write(items, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        items = (ArrayList<HelpItemJce>) _is.read(cache_items, 0, false);
    }
}
