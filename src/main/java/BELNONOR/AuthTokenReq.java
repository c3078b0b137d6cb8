package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Exchanges a WeChat code for a login key (AuthToken).
 * Field tags are assigned in declaration order.
 */
public final class AuthTokenReq extends PrileLia {

    public String code = "";
    public String uin = "";
    public ReqHeader header = null;

    public AuthTokenReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (code != null) {
            _os.write(code, 0);
        }
        if (uin != null) {
            _os.write(uin, 1);
        }
        if (header != null) {
            _os.write(header, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        code = _is.readString(0, false);
        uin = _is.readString(1, false);
        header = (ReqHeader) _is.read(cache_header, 2, false);
    }

    static ReqHeader cache_header;

    static {
        cache_header = new ReqHeader();
    }
}
