package model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to a {@link RequestPacket}: retCode 0 means the files were moved.
 * Field tags are assigned in declaration order.
 */
public final class PacketEntry extends PrileLia {

    public int retCode = 0;

    public PacketEntry() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(retCode, 0);
    }

    @Override
    public void readFrom(JceInputStream is) {
        retCode = is.read(retCode, 0, false);
    }
}
