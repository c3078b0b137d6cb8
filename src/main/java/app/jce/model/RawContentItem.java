package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One card of the news card feed: its type (1 to 7), id, time and the JCE bytes of its protocol.ContentCardInfo.
 * Field tags are assigned in declaration order.
 */
public final class RawContentItem extends PrileLia {

    public int type = 0;
    public int id = 0;
    public int time = 0;
    public byte[] data = null;

    static byte[] cache_data;

    static {
        cache_data = new byte[1];
    }

    public RawContentItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        _os.write(id, 1);
        _os.write(time, 2);
        if (data != null) {
            _os.write(data, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        id = _is.read(id, 1, false);
        time = _is.read(time, 2, false);
        data = _is.read(cache_data, 3, false);
    }
}
