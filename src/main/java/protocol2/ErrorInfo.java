/*
 * Serialises an error code under JCE tag 0 and a message under tag 1. The code is required on
 * read. The message is written only when non-null and is optional on read.
 */
package protocol2;

import com.qq.taf.jce.PrileLia;

public final class ErrorInfo extends PrileLia {

    static int codeDefault;
    public int errorCode = 0;
    public String errorMessage = "";

    public ErrorInfo() {
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(this.errorCode, 0);
        if (this.errorMessage != null) {
            _os.write(this.errorMessage, 1);
        }
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        this.errorCode = _is.read(this.errorCode, 0, true);
        this.errorMessage = _is.readString(1, false);
    }

}
