package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class SafeDownloadRequest extends PrileLia {

    public String clientInfo = "";
    public String url = "";

    public SafeDownloadRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (clientInfo != null) {
            _os.write(clientInfo, 0);
        }
        if (url != null) {
            _os.write(url, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        clientInfo = _is.readString(0, false);
        url = _is.readString(1, false);
    }
}
