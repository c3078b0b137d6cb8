package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class CardGroupItem extends PrileLia {

    public String cardId = "";
    public String company = "";
    public String name = "";
    public String avatarUrl = "";
    public String remark = "";

    public CardGroupItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (cardId != null) {
            _os.write(cardId, 0);
        }
        if (company != null) {
            _os.write(company, 1);
        }
        if (name != null) {
            _os.write(name, 2);
        }
        if (avatarUrl != null) {
            _os.write(avatarUrl, 3);
        }
        if (remark != null) {
            _os.write(remark, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        cardId = _is.readString(0, false);
        company = _is.readString(1, false);
        name = _is.readString(2, false);
        avatarUrl = _is.readString(3, false);
        remark = _is.readString(4, false);
    }
}
