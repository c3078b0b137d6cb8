/*
 * Pairs a required VipDetail at tag 0 with a required token string at tag 1. defaultInfo is only
 * the type sample for reading tag 0, and writeTo writes both fields without null checks.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class VipInfoWrapper extends PrileLia {
    static VipDetail defaultInfo = new VipDetail();
    public VipDetail info = null;
    public String token = "";

    public VipInfoWrapper() {
    }

    public void readFrom(JceInputStream paramJceInputStream) {
        this.info = (VipDetail)paramJceInputStream.read(defaultInfo, 0, true);
        this.token = paramJceInputStream.readString(1, true);
    }

    public void writeTo(JceOutputStream paramJceOutputStream) {
        paramJceOutputStream.write(this.info, 0);
        paramJceOutputStream.write(this.token, 1);
    }
}
