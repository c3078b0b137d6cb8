package app.sync.payload;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Payload of a record item: its name, values, group key and detail.
 * Field tags are assigned in declaration order.
 */
public final class ContactDetail extends PrileLia {

    public String name = "";
    public ArrayList<String> values = null;
    public String groupKey = "";
    public String detail = "";

    public ContactDetail() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        if (values != null) {
            _os.write(values, 1);
        }
        if (groupKey != null) {
            _os.write(groupKey, 2);
        }
        if (detail != null) {
            _os.write(detail, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.readString(0, false);
        values = (ArrayList<String>) _is.read(cache_values, 1, false);
        groupKey = _is.readString(2, false);
        detail = _is.readString(3, false);
    }

    static ArrayList<String> cache_values;

    static {
        cache_values = new ArrayList<String>();
        cache_values.add("");
    }
}
