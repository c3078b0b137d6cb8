package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class SoftCheckItem extends PrileLia {

    public int size = 0;
    public int offset = 0;
    public String fileName = "";

    public SoftCheckItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(size, 0);
        _os.write(offset, 1);
        if (fileName != null) {
            _os.write(fileName, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        size = _is.read(size, 0, false);
        offset = _is.read(offset, 1, false);
        fileName = _is.readString(2, false);
    }
}
