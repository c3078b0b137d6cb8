package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class DropOutCardReq extends PrileLia {

    public String cardId = "";
    public String cardGroupId = "";
    public String batchId = "";
    public ReqHeader header = null;

    public DropOutCardReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (cardId != null) {
            _os.write(cardId, 0);
        }
        if (cardGroupId != null) {
            _os.write(cardGroupId, 1);
        }
        if (batchId != null) {
            _os.write(batchId, 2);
        }
        if (header != null) {
            _os.write(header, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        cardId = _is.readString(0, false);
        cardGroupId = _is.readString(1, false);
        batchId = _is.readString(2, false);
        header = (ReqHeader) _is.read(cache_header, 3, false);
    }

    static ReqHeader cache_header;

    static {
        cache_header = new ReqHeader();
    }
}
