/*
 * Serializes one int under tag 0, written on every call and required when read, so a stream
 * lacking tag 0 fails to decode.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class IntOnlyRecord extends PrileLia {
    static int cache_code;
    public int code = 0;

    public IntOnlyRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.code, 0);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.code = jceInputStream.read(this.code, 0, true);
    }
}
