/*
 * Pairs an AccountInfo at tag 0, which is required, with an optional password string at tag 1.
 */
package app.model;

public final class Credentials extends com.qq.taf.jce.PrileLia {

    public AccountInfo account = null;

    public String password = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(account, 0);
        // A null password keeps tag 1 out of the stream, which readFrom accepts because it reads
        // that tag as optional.
        if (null != password) {
            _os.write(password, 1);
        }
    }

    static AccountInfo defaultAccount;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (null == defaultAccount) {
            defaultAccount = new AccountInfo();
        }
        account = (AccountInfo) _is.read(defaultAccount, 0, true);
        password = _is.readString(1, false);
    }
}
