/*
 * Serialises a result code under JCE tag 0, required on read, and a message under tag 1. The
 * message is written only when non-null and is optional on read.
 */
package protocol2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ResultInfo extends PrileLia {

    public int resultCode = 0;
    public String resultMessage = "";

    public ResultInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.resultCode, 0);
        if (this.resultMessage != null) {
            _os.write(this.resultMessage, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.resultCode = _is.read(this.resultCode, 0, true);
        this.resultMessage = _is.readString(1, false);
    }
}
