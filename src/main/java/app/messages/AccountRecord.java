/*
 * Wraps one required AccountData struct under tag 0 for JCE encoding and decoding.
 */
package app.messages;

public final class AccountRecord extends com.qq.taf.jce.PrileLia {

    public AccountData account = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(account, 0);
    }

    /**
     * Built once on the first read, then passed to every later read as the expected struct type.
     */
    static AccountData defaultAccount;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (defaultAccount == null) {
            defaultAccount = new AccountData();
        }
        account = (AccountData) _is.read(defaultAccount, 0, true);
    }
}
