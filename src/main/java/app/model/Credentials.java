package app.model;

public final class Credentials extends com.b.b.a.f_2 {

    public AccountInfo account = null;

    public String password = "";

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(account, 0);
        if (null != password) {
            _os.a(password, 1);
        }
    }

    /**
     * Shared by all instances and created on the first readFrom, then passed in the account slot
     * for tag 0.
     */
    static AccountInfo defaultAccount;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        if (null == defaultAccount) {
            defaultAccount = new AccountInfo();
        }
        account = (AccountInfo) _is.a(defaultAccount, 0, true);
        password = (String) _is.a(1, false);
    }
}
