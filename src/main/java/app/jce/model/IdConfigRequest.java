package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request of the screen and view report ids (command 7132): the device and client info.
 * Field tags are assigned in declaration order.
 */
public final class IdConfigRequest extends PrileLia {

    public IdConfigBody body = null;

    static IdConfigBody cache_body;

    static {
        cache_body = new IdConfigBody();
    }

    public IdConfigRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (body != null) {
            _os.write(body, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        body = (IdConfigBody) _is.read(cache_body, 0, false);
    }
}
