/*
 * One product entry of the membership query response, carried in the list at tag 10 of
 * VipQueryResponse and turned by VipQueryClient into an SVipInfo. Tags 0 to 4 are required when
 * read, and tag 5 holds an optional StringValue.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ProductInfo extends PrileLia {

    /**
     * Passed to the stream only as the type sample for reading tag 5.
     */
    static StringValue defaultExtra;

    public int         type   = 0;
    public long        uin    = 0;
    public boolean     enabled= false;
    public String      name   = "";
    public int         flags  = 0;
    public StringValue extra  = null;

    static {
        defaultExtra = new StringValue();
    }

    public ProductInfo() {}

    public void readFrom(JceInputStream paramJceInputStream) {
        this.type = paramJceInputStream.read(this.type, 0, true);
        this.uin = paramJceInputStream.read(this.uin, 1, true);
        this.enabled = paramJceInputStream.read(this.enabled, 2, true);
        this.name = paramJceInputStream.readString(3, true);
        this.flags = paramJceInputStream.read(this.flags, 4, true);
        this.extra = (StringValue)paramJceInputStream.read(defaultExtra, 5, false);
    }

    public void writeTo(JceOutputStream paramJceOutputStream) {
        paramJceOutputStream.write(this.type, 0);
        paramJceOutputStream.write(this.uin, 1);
        paramJceOutputStream.write(this.enabled, 2);
        paramJceOutputStream.write(this.name, 3);
        paramJceOutputStream.write(this.flags, 4);
        // extra starts as null, so tag 5 is written only once a value has been read or assigned,
        // which matches readFrom treating tag 5 as optional.
        if (this.extra != null) {
            paramJceOutputStream.write(this.extra, 5);
        }
    }
}
