package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class PieceHeader extends PrileLia {

    public int num = 0;
    public int seq = 0;
    public String id = "";

    public PieceHeader() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(num, 0);
        _os.write(seq, 1);
        if (id != null) {
            _os.write(id, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        num = _is.read(num, 0, false);
        seq = _is.read(seq, 1, false);
        id = _is.readString(2, false);
    }
}
