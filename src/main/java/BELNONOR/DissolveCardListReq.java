package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Dissolves a card list (DissolveCL).
 * Field tags are assigned in declaration order.
 */
public final class DissolveCardListReq extends PrileLia {

    public ReqHeader header = null;
    public String cardId = "";
    public String batchId = "";

    public DissolveCardListReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (header != null) {
            _os.write(header, 0);
        }
        if (cardId != null) {
            _os.write(cardId, 1);
        }
        if (batchId != null) {
            _os.write(batchId, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (ReqHeader) _is.read(cache_header, 0, false);
        cardId = _is.readString(1, false);
        batchId = _is.readString(2, false);
    }

    static ReqHeader cache_header;

    static {
        cache_header = new ReqHeader();
    }
}
