package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class DataPiece extends PrileLia {

    public PieceHeader header = null;
    public byte[] payload = null;

    public DataPiece() {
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
        header = (PieceHeader) _is.read(cache_header, 0, false);
        payload = _is.read(cache_payload, 1, false);
    }

    static PieceHeader cache_header;
    static byte[] cache_payload;

    static {
        cache_header = new PieceHeader();
        cache_payload = new byte[1];
    }
}
