package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class NewsStatusRequest extends PrileLia {

    public int status = 0;
    public ClientInfo clientInfo = null;

    public NewsStatusRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(status, 0);
        if (clientInfo != null) {
            _os.write(clientInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        status = _is.read(status, 0, false);
        clientInfo = (ClientInfo) _is.read(cache_clientInfo, 1, false);
    }

    static ClientInfo cache_clientInfo;

    static {
        cache_clientInfo = new ClientInfo();
    }
}
