package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class SoftCheckRequest extends PrileLia {

    public String account = "";
    public String loginKey = "";
    public String deviceId = "";
    public ArrayList<RecoverSoftInfo> softs = null;
    public String checkTag = "";

    public SoftCheckRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (loginKey != null) {
            _os.write(loginKey, 1);
        }
        if (deviceId != null) {
            _os.write(deviceId, 2);
        }
        if (softs != null) {
            _os.write(softs, 3);
        }
        if (checkTag != null) {
            _os.write(checkTag, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = _is.readString(0, false);
        loginKey = _is.readString(1, false);
        deviceId = _is.readString(2, false);
        softs = (ArrayList<RecoverSoftInfo>) _is.read(cache_softs, 3, false);
        checkTag = _is.readString(4, false);
    }

    static ArrayList<RecoverSoftInfo> cache_softs;

    static {
        cache_softs = new ArrayList<RecoverSoftInfo>();
        cache_softs.add(new RecoverSoftInfo());
    }
}
