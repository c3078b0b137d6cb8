package syncproto;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One synced record: its header and its body, serialized and encrypted into payload.
 * Field tags are assigned in declaration order.
 */
public final class SyncDataRecord extends PrileLia {

    public SyncDataHeader header = null;
    public byte[] payload = null;

    public SyncDataRecord() {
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
        header = (SyncDataHeader) _is.read(cache_header, 0, false);
        payload = _is.read(cache_payload, 1, false);
    }

    static SyncDataHeader cache_header;
    static byte[] cache_payload;

    static {
        cache_header = new SyncDataHeader();
        cache_payload = new byte[1];
    }
}
