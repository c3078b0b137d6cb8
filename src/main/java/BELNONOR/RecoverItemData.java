package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One packet of an upload: its offset in the file and its size in bytes.
 * Field tags are assigned in declaration order.
 */
public final class RecoverItemData extends PrileLia {
    public long offset = 0L;
    public int size = 0;

    public RecoverItemData() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(offset, 0);
        os.write(size, 1);
    }

    @Override
    public void readFrom(JceInputStream is) {
        offset = is.read(offset, 0, false);
        size = is.read(size, 1, false);
    }
}
