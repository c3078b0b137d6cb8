/*
 * Serializes an int code, required at tag 0, and a message string at tag 1 that is written only
 * when non-null and read as optional.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class IntTextRecord2 extends PrileLia {
    static int cache_code;
    public int code = 0;
    public String message = "";

    public IntTextRecord2() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.code, 0);
        if (this.message != null) {
            jceOutputStream.write(this.message, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.code = jceInputStream.read(this.code, 0, true);
        // Tag 1 may be absent, since writeTo skips a null message.
        this.message = jceInputStream.readString(1, false);
    }
}
