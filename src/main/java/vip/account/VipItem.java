/*
 * One entry of the items list at tag 9 of VipQueryResponse, with all five tags required when read
 * and always written. VipQueryClient turns each entry into a VipPlusInfo, copying startTime into
 * expireTime, valid into isAutoRenew, name into vipName and count into memberStatus, while itemId
 * is not copied.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class VipItem extends PrileLia {

    public int     itemId    = 0;
    public long    startTime = 0;
    public boolean valid     = false;
    public String  name      = "";
    public int     count     = 0;

    public VipItem() {}

    public void readFrom(JceInputStream paramJceInputStream) {
        this.itemId = paramJceInputStream.read(this.itemId, 0, true);
        this.startTime = paramJceInputStream.read(this.startTime, 1, true);
        this.valid = paramJceInputStream.read(this.valid, 2, true);
        this.name = paramJceInputStream.readString(3, true);
        this.count = paramJceInputStream.read(this.count, 4, true);
    }

    public void writeTo(JceOutputStream paramJceOutputStream) {
        paramJceOutputStream.write(this.itemId, 0);
        paramJceOutputStream.write(this.startTime, 1);
        paramJceOutputStream.write(this.valid, 2);
        paramJceOutputStream.write(this.name, 3);
        paramJceOutputStream.write(this.count, 4);
    }
}
