/*
 * Wraps one required AccountData at tag 0 under the field name profile, using the same single-tag
 * layout as AccountRecord.
 */
package app.messages;

public final class ProfileRecord extends com.qq.taf.jce.PrileLia {

    public AccountData profile = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(profile, 0);
    }

    static AccountData defaultProfile;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // Built on the first read and reused afterwards as the expected struct type.
        if (defaultProfile == null) {
            defaultProfile = new AccountData();
        }
        profile = (AccountData) _is.read(defaultProfile, 0, true);
    }
}
