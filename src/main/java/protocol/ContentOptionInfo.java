package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One option of a card's extra block: its link, name and count.
 * Field tags are assigned in declaration order.
 */
public final class ContentOptionInfo extends PrileLia {

    public String link = "";
    public String name = "";
    public int count = 0;

    public ContentOptionInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (link != null) {
            _os.write(link, 0);
        }
        if (name != null) {
            _os.write(name, 1);
        }
        _os.write(count, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        link = _is.readString(0, false);
        name = _is.readString(1, false);
        count = _is.read(count, 2, false);
    }
}
