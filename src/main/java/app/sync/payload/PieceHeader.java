package app.sync.payload;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Header of an encoded data piece: its name, type code and flags.
 * Field tags are assigned in declaration order.
 */
public final class PieceHeader extends PrileLia {

    public String name = "";
    public short typeCode = (short) 0;
    public short flags = (short) 0;

    public PieceHeader() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        _os.write(typeCode, 1);
        _os.write(flags, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.readString(0, false);
        typeCode = _is.read(typeCode, 1, false);
        flags = _is.read(flags, 2, false);
    }
}
