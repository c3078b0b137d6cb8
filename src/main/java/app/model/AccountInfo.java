package app.model;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The account a sync-server request is made for: account type and name, login key, the LC string
 * of the build, the language, the device id and the platform id. Field tags are assigned in
 * declaration order.
 */
public final class AccountInfo extends PrileLia {

    public int accountType = 0;
    public String account = "";
    public String loginKey = "";
    public String lcString = "";
    public short languageId = 0;
    public String deviceId = "";
    public int platformId = 0;

    public AccountInfo() {
    }

    public AccountInfo(int accountType, String account, String loginKey, String lcString, short languageId) {
        this.accountType = accountType;
        this.account = account;
        this.loginKey = loginKey;
        this.lcString = lcString;
        this.languageId = languageId;
    }

    public AccountInfo(int accountType, String account, String loginKey, String lcString, String deviceId) {
        this.accountType = accountType;
        this.account = account;
        this.loginKey = loginKey;
        this.lcString = lcString;
        this.deviceId = deviceId;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(accountType, 0);
        if (account != null) {
            _os.write(account, 1);
        }
        if (loginKey != null) {
            _os.write(loginKey, 2);
        }
        if (lcString != null) {
            _os.write(lcString, 3);
        }
        _os.write(languageId, 4);
        if (deviceId != null) {
            _os.write(deviceId, 5);
        }
        _os.write(platformId, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountType = _is.read(accountType, 0, false);
        account = _is.readString(1, false);
        loginKey = _is.readString(2, false);
        lcString = _is.readString(3, false);
        languageId = _is.read(languageId, 4, false);
        deviceId = _is.readString(5, false);
        platformId = _is.read(platformId, 6, false);
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(accountType, "accountType");
        _ds.display(account, "account");
        _ds.display(loginKey, "loginKey");
        _ds.display(lcString, "lcString");
        _ds.display(languageId, "languageId");
        _ds.display(deviceId, "deviceId");
        _ds.display(platformId, "platformId");
    }
}
