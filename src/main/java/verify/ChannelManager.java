package verify;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to an account verify request: result, account name and the account data the login
 * goes on with.
 */
public final class ChannelManager extends PrileLia {

    public int result = 0;
    public String accountName = "";
    public String unionId = "";
    public String accessToken = "";
    public String refreshToken = "";
    public String scope = "";
    public String avatarUrl = "";
    public String accountId = "";
    public String nickName = "";
    public String gender = "";
    public String language = "";
    public long expireTime = 0L;

    public ChannelManager() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (accountName != null) {
            _os.write(accountName, 1);
        }
        if (unionId != null) {
            _os.write(unionId, 2);
        }
        if (accessToken != null) {
            _os.write(accessToken, 3);
        }
        if (refreshToken != null) {
            _os.write(refreshToken, 4);
        }
        if (scope != null) {
            _os.write(scope, 5);
        }
        if (avatarUrl != null) {
            _os.write(avatarUrl, 6);
        }
        if (accountId != null) {
            _os.write(accountId, 7);
        }
        if (nickName != null) {
            _os.write(nickName, 8);
        }
        if (gender != null) {
            _os.write(gender, 9);
        }
        if (language != null) {
            _os.write(language, 10);
        }
        _os.write(expireTime, 11);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        accountName = _is.readString(1, false);
        unionId = _is.readString(2, false);
        accessToken = _is.readString(3, false);
        refreshToken = _is.readString(4, false);
        scope = _is.readString(5, false);
        avatarUrl = _is.readString(6, false);
        accountId = _is.readString(7, false);
        nickName = _is.readString(8, false);
        gender = _is.readString(9, false);
        language = _is.readString(10, false);
        expireTime = _is.read(expireTime, 11, false);
    }
}
