package app.jce;

public final class RawDataWithId extends com.b.b.a.f_2 {

    public int id = 0;
    public byte[] payload = null;

    static byte[] emptyPayload;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.id, 0);
        output.a(this.payload, 1);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.id = input.a(this.id, 0, true);
        this.payload = (byte[]) input.a(emptyPayload, 1, true);
    }

    static {
        // It is set in the static initializer, so it is in place before any readFrom call, and
        // holds one element of 0.
        emptyPayload = new byte[1];
        emptyPayload[0] = 0;
    }
}
