package app.sync.payload;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One item of a sync data packet: its header and its encoded payload.
 * Field tags are assigned in declaration order.
 */
public final class PackageItem extends PrileLia {

    public ItemHeader header = null;
    public byte[] payload = null;

    public PackageItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (header != null) {
            _os.write(header, 0);
        }
        if (payload != null) {
            _os.write(payload, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (ItemHeader) _is.read(cache_header, 0, false);
        payload = _is.read(cache_payload, 1, false);
    }

    static ItemHeader cache_header;
    static byte[] cache_payload;

    static {
        cache_header = new ItemHeader();
        cache_payload = new byte[1];
        cache_payload[0] = 0;
    }
}
