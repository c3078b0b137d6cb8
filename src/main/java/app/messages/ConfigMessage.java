package app.messages;

public final class ConfigMessage extends com.b.b.a.f_2 {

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

    /**
     * Fields 0 to 8 are always written. Only token (9) and locale (10) are skipped when null.
     */
    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(versionCode, 0);
        _os.a(revision, 1);
        // Mode and priorityLevel are bytes and use b, unlike the int and string fields.
        _os.b(mode, 2);

        _os.b(priorityLevel, 3);

        _os.a(details, 4);
        _os.a(alias, 5);
        _os.a(nickname, 6);
        _os.a(email, 7);
        _os.a(retries, 8);
        if (token != null)
        _os.a(token, 9);
        if (locale != null)
        _os.a(locale, 10);
    }

    static PacketHeader defaultDetails;
    static byte[] defaultSignature;

    /**
     * Fields 0 to 7 read with true. Retries (8) reads with false even though writeTo always writes
     * it.
     */
    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        versionCode = _is.a(versionCode, 0, true);
        revision = _is.a(revision, 1, true);
        mode = _is.a(mode, 2, true);
        priorityLevel = _is.a(priorityLevel, 3, true);
        if (defaultDetails == null) {
            defaultDetails = new PacketHeader();
        }
        details = (PacketHeader) _is.a(defaultDetails, 4, true);
        alias = _is.a(5, true);
        nickname = _is.a(6, true);
        email = _is.a(7, true);
        retries = _is.a(retries, 8, false);
        // DefaultSignature is the shared one-byte default for the token field.
        if (defaultSignature == null) {
            defaultSignature = new byte[1];
            defaultSignature[0] = 0;
        }
        token = (byte[]) _is.a(defaultSignature, 9, false);
        locale = _is.a(10, false);
    }
}
