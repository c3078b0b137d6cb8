package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class AuthCodeReq extends PrileLia {

    public String code = "";
    public ReqHeader header = null;

    public AuthCodeReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (code != null) {
            _os.write(code, 0);
        }
        if (header != null) {
            _os.write(header, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        code = _is.readString(0, false);
        header = (ReqHeader) _is.read(cache_header, 1, false);
    }

    static ReqHeader cache_header;

    static {
        cache_header = new ReqHeader();
    }
}
