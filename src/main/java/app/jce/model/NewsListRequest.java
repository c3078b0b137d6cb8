package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request of one news list page (command 7102): channel, device info and the page cursor.
 * Field tags are assigned in declaration order.
 */
public final class NewsListRequest extends PrileLia {

    public String channel = "";
    public IdConfigBody info = null;
    public String requestId = "";

    static IdConfigBody cache_info;

    static {
        cache_info = new IdConfigBody();
    }

    public NewsListRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (channel != null) {
            _os.write(channel, 0);
        }
        if (info != null) {
            _os.write(info, 1);
        }
        if (requestId != null) {
            _os.write(requestId, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        channel = _is.readString(0, false);
        info = (IdConfigBody) _is.read(cache_info, 1, false);
        requestId = _is.readString(2, false);
    }
}
