package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to a mobile login: result, login key and refresh key.
 */
public final class MobileLoginResponse extends PrileLia {

    public protocol.ErrorInfo result = null;
    public String loginKey = "";
    public String refreshKey = "";

    public MobileLoginResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (result != null) {
            _os.write(result, 0);
        }
        if (loginKey != null) {
            _os.write(loginKey, 1);
        }
        if (refreshKey != null) {
            _os.write(refreshKey, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = (protocol.ErrorInfo) _is.read(cache_result, 0, false);
        loginKey = _is.readString(1, false);
        refreshKey = _is.readString(2, false);
    }

    static protocol.ErrorInfo cache_result;

    static {
        cache_result = new protocol.ErrorInfo();
    }
}
