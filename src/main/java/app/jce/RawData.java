package app.jce;

public final class RawData extends com.b.b.a.f_2 {

    public byte[] payload = null;

    static byte[] emptyPayload;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.payload, 0);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.payload = (byte[]) input.a(emptyPayload, 0, true);
    }

    static {
        // This is built once when the class loads, so readFrom never sees it null.
        emptyPayload = new byte[1];
        emptyPayload[0] = 0;
    }
}
