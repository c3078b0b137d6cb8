package app.messages;

public final class AccountRecord extends com.b.b.a.f_2 {

    public AccountData account = null;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(account, 0);
    }

    /**
     * Built on the first read and reused by later AccountRecord reads. ProfileRecord keeps its own
     * default.
     */
    static AccountData defaultAccount;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        if (defaultAccount == null) {
            defaultAccount = new AccountData();
        }
        account = (AccountData) _is.a(defaultAccount, 0, true);
    }
}
