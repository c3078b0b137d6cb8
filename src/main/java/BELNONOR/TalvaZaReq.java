package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class TalvaZaReq extends PrileLia {

    public int action = 0;
    public String account = "";
    public int platform = 0;
    public String deviceId = "";
    public int loginType = 0;
    public String clientVersion = "";
    public int flags = 0;
    public String extra = "";
    public String sessionKey = "";
    public ArrayList<String> tags = null;

    public TalvaZaReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(action, 0);
        if (account != null) {
            _os.write(account, 1);
        }
        _os.write(platform, 2);
        if (deviceId != null) {
            _os.write(deviceId, 3);
        }
        _os.write(loginType, 4);
        if (clientVersion != null) {
            _os.write(clientVersion, 5);
        }
        _os.write(flags, 6);
        if (extra != null) {
            _os.write(extra, 7);
        }
        if (sessionKey != null) {
            _os.write(sessionKey, 8);
        }
        if (tags != null) {
            _os.write(tags, 9);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        action = _is.read(action, 0, false);
        account = _is.readString(1, false);
        platform = _is.read(platform, 2, false);
        deviceId = _is.readString(3, false);
        loginType = _is.read(loginType, 4, false);
        clientVersion = _is.readString(5, false);
        flags = _is.read(flags, 6, false);
        extra = _is.readString(7, false);
        sessionKey = _is.readString(8, false);
        tags = (ArrayList<String>) _is.read(cache_tags, 9, false);
    }

    static ArrayList<String> cache_tags;

    static {
        cache_tags = new ArrayList<String>();
        cache_tags.add("");
    }
}
