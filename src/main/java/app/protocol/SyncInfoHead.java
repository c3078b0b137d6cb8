package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Head of the sync info: the account's display name (a).
 * Field tags are assigned in declaration order.
 */
public final class SyncInfoHead extends PrileLia {

    public String a = "";

    public SyncInfoHead() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.readString(0, false);
    }
}
