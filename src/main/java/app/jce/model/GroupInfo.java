package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One card of a card list: its id, score and the item it shows; in a news page, its card type and
 * the JCE bytes of the card (type 1 = TwoCardReply).
 * Field tags are assigned in declaration order.
 */
public final class GroupInfo extends PrileLia {

    public int id = 0;
    public int score = 0;
    public ItemDetail detail = null;
    public int type = 0;
    public byte[] data = null;

    public GroupInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(id, 0);
        _os.write(score, 1);
        if (detail != null) {
            _os.write(detail, 2);
        }
        _os.write(type, 3);
        if (data != null) {
            _os.write(data, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        id = _is.read(id, 0, false);
        score = _is.read(score, 1, false);
        detail = (ItemDetail) _is.read(cache_detail, 2, false);
        type = _is.read(type, 3, false);
        data = _is.read(cache_data, 4, false);
    }

    static ItemDetail cache_detail;
    static byte[] cache_data = new byte[]{0};

    static {
        cache_detail = new ItemDetail();
    }
}
