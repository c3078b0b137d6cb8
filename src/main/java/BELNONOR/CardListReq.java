package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class CardListReq extends PrileLia {

    public ReqHeader header = null;
    public String batchId = "";
    public String groupId = "";

    public CardListReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (header != null) {
            _os.write(header, 0);
        }
        if (batchId != null) {
            _os.write(batchId, 1);
        }
        if (groupId != null) {
            _os.write(groupId, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (ReqHeader) _is.read(cache_header, 0, false);
        batchId = _is.readString(1, false);
        groupId = _is.readString(2, false);
    }

    static ReqHeader cache_header;

    static {
        cache_header = new ReqHeader();
    }
}
