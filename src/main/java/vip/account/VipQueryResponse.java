/*
 * Response body of the membership query, created empty by VipQueryClient, filled by the stream and
 * then read field by field there. Tags 0 to 3 are required when read, tags 4 to 11 are optional,
 * and the client checks each of the three list fields for null before using it.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class VipQueryResponse extends PrileLia {

    /**
     * Each default list holds one sample element, from which the stream learns the element type of
     * tags 9, 10 and 11.
     */
    static ArrayList<VipItem>     defaultItems;
    static ArrayList<ProductInfo> defaultProducts;
    static ArrayList<String>      defaultTags;

    public int               code       = 0;
    public int               ret        = 0;
    public long              uin        = 0;
    public long              expireTime = 0;
    public boolean           renewable  = false;
    public String            message    = "";
    public int               vipLevel   = 0;
    /**
     * Starts at 3, so when tag 7 is absent payType keeps 3 and VipQueryClient copies 3 into
     * maxInvitedCount.
     */
    public int               payType    = 3;
    public int               flags      = 0;
    public ArrayList<VipItem>     items    = null;
    public ArrayList<ProductInfo> products = null;
    public ArrayList<String>      tags     = null;

    static {
        defaultItems = new ArrayList<>();
        VipItem item = new VipItem();
        defaultItems.add(item);
        defaultProducts = new ArrayList<>();
        ProductInfo product = new ProductInfo();
        defaultProducts.add(product);
        defaultTags = new ArrayList<>();
        defaultTags.add("");
    }

    public VipQueryResponse() {}

    /**
     * Fields are read in tag order; a missing required tag from 0 to 3 makes the stream fail
     * rather than keep the initial values.
     */
    public void readFrom(JceInputStream paramJceInputStream) {
        this.code = paramJceInputStream.read(this.code, 0, true);
        this.ret = paramJceInputStream.read(this.ret, 1, true);
        this.uin = paramJceInputStream.read(this.uin, 2, true);
        this.expireTime = paramJceInputStream.read(this.expireTime, 3, true);
        this.renewable = paramJceInputStream.read(this.renewable, 4, false);
        this.message = paramJceInputStream.readString(5, false);
        this.vipLevel = paramJceInputStream.read(this.vipLevel, 6, false);
        this.payType = paramJceInputStream.read(this.payType, 7, false);
        this.flags = paramJceInputStream.read(this.flags, 8, false);
        this.items = (ArrayList)paramJceInputStream.read(defaultItems, 9, false);
        this.products = (ArrayList)paramJceInputStream.read(defaultProducts, 10, false);
        this.tags = (ArrayList)paramJceInputStream.read(defaultTags, 11, false);
    }

    /**
     * Uses the same tags as readFrom; numeric and boolean fields are always written, while message
     * and the three lists are skipped when null.
     */
    public void writeTo(JceOutputStream paramJceOutputStream) {
        paramJceOutputStream.write(this.code, 0);
        paramJceOutputStream.write(this.ret, 1);
        paramJceOutputStream.write(this.uin, 2);
        paramJceOutputStream.write(this.expireTime, 3);
        paramJceOutputStream.write(this.renewable, 4);
        if (this.message != null) {
            paramJceOutputStream.write(this.message, 5);
        }

        paramJceOutputStream.write(this.vipLevel, 6);
        paramJceOutputStream.write(this.payType, 7);
        paramJceOutputStream.write(this.flags, 8);
        if (this.items != null) {
            paramJceOutputStream.write(this.items, 9);
        }

        if (this.products != null) {
            paramJceOutputStream.write(this.products, 10);
        }

        if (this.tags != null) {
            paramJceOutputStream.write(this.tags, 11);
        }
    }
}
