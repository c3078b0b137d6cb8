package app.jce;

public final class BinaryBlob extends com.b.b.a.f_2 {

    public byte[] blob = null;

    static byte[] emptyBlob;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.blob, 0);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.blob = (byte[]) input.a(emptyBlob, 0, true);
    }

    static {
        // This one-element array holding 0 is created at class load and shared by all reads.
        emptyBlob = new byte[1];
        emptyBlob[0] = 0;
    }
}
