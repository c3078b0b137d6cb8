/*
 * Writes an error code, message and detail to a JCE stream under tags 0, 1 and 2, and reads them
 * back from the same tags in the same order.
 */
package app.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ErrorResponse extends PrileLia {

    public int code = 0;
    public String message = "";
    public String detail = "";

    public ErrorResponse() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.code, 0);
        // A null string is skipped instead of written, so its tag is absent from the output.
        if (null != this.message) {
            _os.write(this.message, 1);
        }
        if (null != this.detail) {
            _os.write(this.detail, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.code = _is.read(this.code, 0, false);
        this.message = _is.readString(1, false);
        this.detail = _is.readString(2, false);
    }
}
