/*
 * Wraps a single required VipDetail at tag 0; defaultInfo is only the type sample given to the
 * stream, and writeTo writes info without a null check.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class VipDetailHolder extends PrileLia {
    static VipDetail defaultInfo = new VipDetail();
    public VipDetail info = null;

    public VipDetailHolder() {
    }

    public void readFrom(JceInputStream paramJceInputStream) {
        this.info = (VipDetail) paramJceInputStream.read(defaultInfo, 0, true);
    }

    public void writeTo(JceOutputStream paramJceOutputStream) {
        paramJceOutputStream.write(this.info, 0);
    }
}
