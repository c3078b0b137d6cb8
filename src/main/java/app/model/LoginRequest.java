package app.model;

public final class LoginRequest extends com.b.b.a.f_2 {

    public AccountInfo account = null;

    public String token = "";

    public String device = "";

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(account, 0);
        _os.a(token, 1);
        // device is the only field skipped when null, which matches the false it is read with.
        if (null != device) {
            _os.a(device, 2);
        }
    }

    static AccountInfo defaultAccount;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        // Created on the first read and shared; passed in the account slot for tag 0.
        if (null == defaultAccount) {
            defaultAccount = new AccountInfo();
        }
        account = (AccountInfo) _is.a(defaultAccount, 0, true);
        token = (String) _is.a(1, true);
        device = (String) _is.a(2, false);
    }
}
