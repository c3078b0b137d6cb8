package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One tag of a software item, e.g. a screenshot URL (text).
 * Field tags are assigned in declaration order.
 */
public final class TagData extends PrileLia {

    public String text = "";

    public TagData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (text != null) {
            _os.write(text, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        text = _is.readString(0, false);
    }
}
