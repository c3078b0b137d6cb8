package app.messages;

public final class Attachment extends com.b.b.a.f_2 {

    public Detail detail = null;
    public byte[] content = null;

    /**
     * Detail is always written as field 0. Content, field 1, is written only when non-null, which
     * matches the false on read.
     */
    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(detail, 0);
        if (content != null)
        _os.a(content, 1);

    }

    static Detail defaultDetail;
    static byte[] defaultContentBytes;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        if (defaultDetail == null) {
            defaultDetail = new Detail();
        }
        detail = (Detail) _is.a(defaultDetail, 0, true);
        // A one-byte default, built once and shared by all reads.
        if (defaultContentBytes == null) {
            defaultContentBytes = new byte[1];
            defaultContentBytes[0] = 0;
        }
        content = (byte[]) _is.a(defaultContentBytes, 1, false);
    }
}
