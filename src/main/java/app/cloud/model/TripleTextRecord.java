/*
 * Serializes appId as a required string at tag 0, with token and label as optional strings at tags
 * 1 and 2. Only appId is written without a null check, and decoding fails if tag 0 is absent.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TripleTextRecord extends PrileLia {
    public String appId = "";
    public String token = "";
    public String label = "";

    public TripleTextRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.appId, 0);
        if (this.token != null) {
            jceOutputStream.write(this.token, 1);
        }
        if (this.label != null) {
            jceOutputStream.write(this.label, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.appId = jceInputStream.readString(0, true);
        // Optional reads pair with the null checks in writeTo.
        this.token = jceInputStream.readString(1, false);
        this.label = jceInputStream.readString(2, false);
    }
}
