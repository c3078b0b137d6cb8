package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to a step-2 event: result code, the account's rule id, and the item id, time and data the
 * server returns.
 * Field tags are assigned in declaration order.
 */
public final class AddS2Response extends PrileLia {

    public int retCode = 0;
    public long ruleId = 0L;
    public int itemId = 0;
    public long timestamp = 0L;
    public byte[] data = null;

    public AddS2Response() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(ruleId, 1);
        _os.write(itemId, 2);
        _os.write(timestamp, 3);
        if (data != null) {
            _os.write(data, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        ruleId = _is.read(ruleId, 1, false);
        itemId = _is.read(itemId, 2, false);
        timestamp = _is.read(timestamp, 3, false);
        data = _is.read(cache_data, 4, false);
    }

    static byte[] cache_data;

    static {
        cache_data = new byte[1];
        cache_data[0] = 0;
    }
}
