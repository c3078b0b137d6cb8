package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Number of spam messages of one category.
 */
public final class SpamMsgCategoryInfo extends PrileLia {

    public String category = "";
    public int count = 0;

    public SpamMsgCategoryInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (category != null) {
            _os.write(category, 0);
        }
        _os.write(count, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        category = _is.readString(0, false);
        count = _is.read(count, 1, false);
    }
}
