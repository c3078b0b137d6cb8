package app.sync.payload;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Header of one item of a sync data packet: item type, key, version, timestamp and detail.
 * Field tags are assigned in declaration order.
 */
public final class ItemHeader extends PrileLia {

    public int type = 0;
    public String key = "";
    public int version = 0;
    public long timestamp = 0L;
    public String detail = "";

    public ItemHeader() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        if (key != null) {
            _os.write(key, 1);
        }
        _os.write(version, 2);
        _os.write(timestamp, 3);
        if (detail != null) {
            _os.write(detail, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        key = _is.readString(1, false);
        version = _is.read(version, 2, false);
        timestamp = _is.read(timestamp, 3, false);
        detail = _is.readString(4, false);
    }
}
