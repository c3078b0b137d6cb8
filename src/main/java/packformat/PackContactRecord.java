package packformat;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One contact in a local contact pack: an id and the contact's vCard bytes.
 * Field tags are assigned in declaration order.
 */
public final class PackContactRecord extends PrileLia {

    public String id = "";
    public byte[] data = null;

    public PackContactRecord() {
    }

    public PackContactRecord(String id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (id != null) {
            _os.write(id, 0);
        }
        if (data != null) {
            _os.write(data, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        id = _is.readString(0, false);
        data = _is.read(cache_data, 1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(id, "id");
        _ds.display(data, "data");
    }

    static byte[] cache_data;

    static {
        cache_data = new byte[1];
        cache_data[0] = 0;
    }
}
