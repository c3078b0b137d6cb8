package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class LoginRequest extends PrileLia {

    public int loginType = 0;
    public String account = "";
    public String syncedText = "";
    public String deviceId = "";
    public int terminalType = 0;
    public byte[] sc = null;
    public String loginKey = "";
    public String sigKey = "";
    public String passwordMd5 = "";
    public byte[] credential = null;
    public String appId = "";

    public LoginRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(loginType, 0);
        if (account != null) {
            _os.write(account, 1);
        }
        if (syncedText != null) {
            _os.write(syncedText, 2);
        }
        if (deviceId != null) {
            _os.write(deviceId, 3);
        }
        _os.write(terminalType, 4);
        if (sc != null) {
            _os.write(sc, 5);
        }
        if (loginKey != null) {
            _os.write(loginKey, 6);
        }
        if (sigKey != null) {
            _os.write(sigKey, 7);
        }
        if (passwordMd5 != null) {
            _os.write(passwordMd5, 8);
        }
        if (credential != null) {
            _os.write(credential, 9);
        }
        if (appId != null) {
            _os.write(appId, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        loginType = _is.read(loginType, 0, false);
        account = _is.readString(1, false);
        syncedText = _is.readString(2, false);
        deviceId = _is.readString(3, false);
        terminalType = _is.read(terminalType, 4, false);
        sc = _is.read(cache_sc, 5, false);
        loginKey = _is.readString(6, false);
        sigKey = _is.readString(7, false);
        passwordMd5 = _is.readString(8, false);
        credential = _is.read(cache_credential, 9, false);
        appId = _is.readString(10, false);
    }

    static byte[] cache_sc;
    static byte[] cache_credential;

    static {
        cache_sc = new byte[1];
        cache_credential = new byte[1];
    }
}
