/*
 * Serialises a code, message and detail under JCE tags 0, 1 and 2. Code and message are always
 * written and are required on read. Detail is written only when non-null and is optional on read.
 */
package protocol2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class StatusReply extends PrileLia {

    public int code = 0;
    public String message = "";
    public String detail = "";

    public StatusReply() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.code, 0);
        _os.write(this.message, 1);
        if (this.detail != null) {
            _os.write(this.detail, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.code = _is.read(this.code, 0, true);
        this.message = _is.readString(1, true);
        this.detail = _is.readString(2, false);
    }

}
