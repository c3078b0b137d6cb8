package QQShiftTransfer;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Either side: the transfer is cancelled.
 * Field tags are assigned in declaration order.
 */
public final class CSSyncCancel extends PrileLia {

    public CSSyncCancel() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // no fields: the command itself is the message
    }

    @Override
    public void readFrom(JceInputStream _is) {
    }
}
