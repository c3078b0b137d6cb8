/*
 * Carries a VipStatusInfo header, a session key and a sequence number under JCE tags 0, 1 and 2,
 * with the same tags, types and required flags as SessionRequest.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class VipRequest extends PrileLia {
    static VipStatusInfo defaultHead;
    public VipStatusInfo header;
    public String sessionKey;
    public int sequence;

    static {
        defaultHead = new VipStatusInfo();
    }

    public VipRequest() {
        this.header = null;
        this.sessionKey = "";
        this.sequence = 0;
    }

    public void readFrom(JceInputStream jceInputStream) {
        // Tag 0 is required on read and decoded with the shared defaultHead as its template; the
        // other two tags are optional.
        this.header = (VipStatusInfo) jceInputStream.read(defaultHead, 0, true);
        this.sessionKey = jceInputStream.readString(1, false);
        this.sequence = jceInputStream.read(this.sequence, 2, false);
    }

    /**
     * Only sessionKey is skipped when null; header is written unconditionally, so assign it before
     * writeTo.
     */
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.header, 0);
        String str = this.sessionKey;
        if (str != null) {
            jceOutputStream.write(str, 1);
        }
        jceOutputStream.write(this.sequence, 2);
    }
}
