/*
 * Holds a required AccountInfo and token at tags 0 and 1, plus an optional device string at tag 2.
 */
package app.model;

public final class LoginRequest extends com.qq.taf.jce.PrileLia {

    public AccountInfo account = null;

    public String token = "";

    public String device = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(account, 0);
        _os.write(token, 1);
        // A null device is left out of the stream, and readFrom reads tag 2 as optional.
        if (null != device) {
            _os.write(device, 2);
        }
    }

    static AccountInfo defaultAccount;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (null == defaultAccount) {
            defaultAccount = new AccountInfo();
        }
        // The shared defaultAccount is created on the first read and is the template that tells
        // the stream to decode tag 0 as an AccountInfo.
        account = (AccountInfo) _is.read(defaultAccount, 0, true);
        token = _is.readString(1, true);
        device = _is.readString(2, false);
    }
}
