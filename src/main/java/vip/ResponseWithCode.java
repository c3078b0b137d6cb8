/*
 * Carries a VipStatusInfo header at tag 0 and an integer code at tag 1 in JCE form. The header is
 * required on read and decoded with the shared static defaultHead as its template; writeTo emits
 * both tags unconditionally, so header must be set first.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ResponseWithCode extends PrileLia {
    static VipStatusInfo defaultHead;
    public int code;
    public VipStatusInfo header;

    static {
        defaultHead = new VipStatusInfo();
    }

    public ResponseWithCode() {
        this.header = null;
        this.code = 0;
    }

    public void readFrom(JceInputStream jceInputStream) {
        this.header = (VipStatusInfo) jceInputStream.read(defaultHead, 0, true);
        this.code = jceInputStream.read(this.code, 1, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.header, 0);
        jceOutputStream.write(this.code, 1);
    }
}
