package app.sync.payload;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * An encoded data piece: header and content.
 * Field tags are assigned in declaration order.
 */
public final class DataPiece extends PrileLia {

    public PieceHeader header = null;
    public byte[] content = null;

    public DataPiece() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (header != null) {
            _os.write(header, 0);
        }
        if (content != null) {
            _os.write(content, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (PieceHeader) _is.read(cache_header, 0, false);
        content = _is.read(cache_content, 1, false);
    }

    static PieceHeader cache_header;
    static byte[] cache_content;

    static {
        cache_header = new PieceHeader();
        cache_content = new byte[1];
        cache_content[0] = 0;
    }
}
