package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Stat header sent with a news content request: the tab's stat key and its click/expose counts.
 * Field tags are assigned in declaration order.
 */
public final class ContentRequestHeader extends PrileLia {

    public String statKey = "";
    public int clickCount = 0;
    public int exposeCount = 0;

    public ContentRequestHeader() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (statKey != null) {
            _os.write(statKey, 0);
        }
        _os.write(clickCount, 1);
        _os.write(exposeCount, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        statKey = _is.readString(0, false);
        clickCount = _is.read(clickCount, 1, false);
        exposeCount = _is.read(exposeCount, 2, false);
    }
}
