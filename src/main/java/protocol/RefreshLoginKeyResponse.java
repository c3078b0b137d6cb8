package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to a login key refresh: result (0 on success) and the new keys.
 */
public final class RefreshLoginKeyResponse extends PrileLia {

    public int result = 0;
    public LoginKeyData data = null;

    public RefreshLoginKeyResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (data != null) {
            _os.write(data, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        data = (LoginKeyData) _is.read(cache_data, 1, false);
    }

    static LoginKeyData cache_data;

    static {
        cache_data = new LoginKeyData();
    }
}
