/*
 * A JCE structure holding an int code at tag 0 and a string message at tag 1, both read as not
 * required.
 */
package push.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class PushExtraInfo extends PrileLia {

    public int code = 0;
    public String message = "";

    @Override
    public void readFrom(JceInputStream paramJceInputStream) {
        this.code = paramJceInputStream.read(this.code, 0, false);
        this.message = paramJceInputStream.readString(1, false);
    }

    @Override
    public PrileLia newInit() {
        return new PushExtraInfo();
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream) {
        // A zero code and a null message are left out of the output, and both tags are read as not
        // required, so such a record still reads back without error.
        if (this.code != 0) {
            paramJceOutputStream.write(this.code, 0);
        }
        if (this.message != null) {
            paramJceOutputStream.write(this.message, 1);
        }
    }
}
