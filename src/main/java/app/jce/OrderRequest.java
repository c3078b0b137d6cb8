/*
 * Encodes an order as seven required fields at tags 0 to 6 (order number, product and buyer names,
 * quantity, paid flag, remark, channel) and an optional AccountInfo header at tag 7. readFrom
 * reads them in the same order the writer emits them.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class OrderRequest extends PrileLia
{
    public String orderNo;
    public String productName;
    public String buyerName;
    public int quantity;
    public boolean paid;
    public String remark;
    public String channel;
    public AccountInfo header;
    static AccountInfo _cache_header;

    public OrderRequest()
    {
        orderNo = "";
        productName = "";
        buyerName = "";
        quantity = 0;
        // paid starts true, so a new request that is never filled in is written as paid.
        paid = true;
        remark = "";
        channel = "";
        header = null;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(orderNo, 0);
        out.write(productName, 1);
        out.write(buyerName, 2);
        out.write(quantity, 3);
        out.write(paid, 4);
        out.write(remark, 5);
        out.write(channel, 6);
        // A null header is omitted; readFrom reads tag 7 as optional against a lazily created
        // AccountInfo prototype.
        if (header != null)
        {
            out.write(header, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        orderNo = in.readString(0, true);
        productName = in.readString(1, true);
        buyerName = in.readString(2, true);
        quantity = in.read(quantity, 3, true);
        paid = in.read(paid, 4, true);
        remark = in.readString(5, true);
        channel = in.readString(6, true);
        if (_cache_header == null)
        {
            _cache_header = new AccountInfo();
        }
        header = (AccountInfo)in.read(_cache_header, 7, false);
    }
}
