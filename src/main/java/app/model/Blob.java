package app.model;

public final class Blob extends com.b.b.a.f_2 {

    public int offset = 0;

    public int length = 0;

    public byte[] payload = null;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(offset, 0);
        _os.a(length, 1);
        _os.a(payload, 2);
    }

    static byte[] defaultPayload;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        offset = (int) _is.a(offset, 0, true);
        length = (int) _is.a(length, 1, true);
        // The same one-zero-byte default as in FileChunk, built once and shared. All three tags
        // are read with true.
        if (null == defaultPayload) {
            defaultPayload = new byte[1];
            defaultPayload[0] = (byte) 0;
        }
        payload = (byte[]) _is.a(defaultPayload, 2, true);
    }
}
