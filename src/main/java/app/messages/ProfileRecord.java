package app.messages;

public final class ProfileRecord extends com.b.b.a.f_2 {

    public AccountData profile = null;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(profile, 0);
    }

    /**
     * Same AccountData type as AccountRecord, but a separate shared default created on the first
     * read.
     */
    static AccountData defaultProfile;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        if (defaultProfile == null) {
            defaultProfile = new AccountData();
        }
        profile = (AccountData) _is.a(defaultProfile, 0, true);
    }
}
