/*
 * Describes a configuration record of eleven tagged fields. Tags 0 to 7 are required on read,
 * while retries, token and locale at tags 8 to 10 are optional. The nested PacketHeader at tag 4
 * is decoded against a lazily built shared instance. token uses a one-byte placeholder to select
 * the byte-array read.
 */
package app.messages;

public final class ConfigMessage extends com.qq.taf.jce.PrileLia {

    public int versionCode = 0;
    public int revision = 0;
    public byte mode = 0;
    public byte priorityLevel = 0;
    public PacketHeader details = null;
    public String alias = "";
    public String nickname = "";
    public String email = "";
    public int retries = 0;
    public byte[] token = null;
    public String locale = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(versionCode, 0);
        _os.write(revision, 1);
        _os.write(mode, 2);

        _os.write(priorityLevel, 3);

        _os.write(details, 4);
        _os.write(alias, 5);
        _os.write(nickname, 6);
        _os.write(email, 7);
        // Always written, but read as optional, so a stream lacking tag 8 leaves retries at its
        // current value (0 on a fresh object).
        _os.write(retries, 8);
        // Tags 9 and 10 are skipped when null, which their optional reads accept.
        if (token != null)
        _os.write(token, 9);
        if (locale != null)
        _os.write(locale, 10);
    }

    static PacketHeader defaultDetails;
    static byte[] defaultSignature;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        versionCode = _is.read(versionCode, 0, true);
        revision = _is.read(revision, 1, true);
        mode = _is.read(mode, 2, true);
        priorityLevel = _is.read(priorityLevel, 3, true);
        if (defaultDetails == null) {
            defaultDetails = new PacketHeader();
        }
        details = (PacketHeader) _is.read(defaultDetails, 4, true);
        alias = _is.readString(5, true);
        nickname = _is.readString(6, true);
        email = _is.readString(7, true);
        retries = _is.read(retries, 8, false);
        if (defaultSignature == null) {
            defaultSignature = new byte[1];
            defaultSignature[0] = 0;
        }
        token = _is.read(defaultSignature, 9, false);
        locale = _is.readString(10, false);
    }
}
