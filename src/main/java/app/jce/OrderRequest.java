package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class OrderRequest extends f_2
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
        // paid defaults to true, not false.
        paid = true;
        remark = "";
        channel = "";
        header = null;
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(orderNo, 0);
        out.a(productName, 1);
        out.a(buyerName, 2);
        out.a(quantity, 3);
        out.a(paid, 4);
        out.a(remark, 5);
        out.a(channel, 6);
        // header is skipped when null. readFrom reads tag 7 with false to match.
        if (header != null)
        {
            out.a(header, 7);
        }
    }

    @Override
    public void readFrom(d_2 in)
    {
        orderNo = in.a(0, true);
        productName = in.a(1, true);
        buyerName = in.a(2, true);
        quantity = in.a(quantity, 3, true);
        paid = in.a(paid, 4, true);
        remark = in.a(5, true);
        channel = in.a(6, true);
        // The prototype is created even when tag 7 is absent from the input.
        if (_cache_header == null)
        {
            _cache_header = new AccountInfo();
        }
        header = (AccountInfo)in.a(_cache_header, 7, false);
    }
}
