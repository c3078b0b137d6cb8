package QQShiftTransfer;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Client to server: end of the transfer.
 * Field tags are assigned in declaration order.
 */
public final class CSSyncEnd extends PrileLia {

    public CSSyncEnd() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // no fields: the command itself is the message
    }

    @Override
    public void readFrom(JceInputStream _is) {
    }
}
