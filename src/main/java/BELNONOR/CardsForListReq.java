package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class CardsForListReq extends PrileLia {

    public ReqHeader header = null;
    public String cardGroupId = "";
    public String page = "";

    public CardsForListReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (header != null) {
            _os.write(header, 0);
        }
        if (cardGroupId != null) {
            _os.write(cardGroupId, 1);
        }
        if (page != null) {
            _os.write(page, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (ReqHeader) _is.read(cache_header, 0, false);
        cardGroupId = _is.readString(1, false);
        page = _is.readString(2, false);
    }

    static ReqHeader cache_header;

    static {
        cache_header = new ReqHeader();
    }
}
