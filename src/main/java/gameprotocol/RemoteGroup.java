package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * A group of game areas: name, id and its areas.
 * Field tags are assigned in declaration order.
 */
public final class RemoteGroup extends PrileLia {

    public String name = "";
    public String id = "";
    public ArrayList<RemoteGroupItem> items = null;

    public RemoteGroup() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        if (id != null) {
            _os.write(id, 1);
        }
        if (items != null) {
            _os.write(items, 2);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.readString(0, false);
        id = _is.readString(1, false);
        items = (ArrayList<RemoteGroupItem>) _is.read(cache_items, 2, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(name, "name");
        _ds.display(id, "id");
        _ds.display(items, "items");
    }

    static ArrayList<RemoteGroupItem> cache_items;

    static {
        cache_items = new ArrayList<RemoteGroupItem>();
        cache_items.add(new RemoteGroupItem());
    }
}
