package app.jce;

public final class IndexedBlob extends com.b.b.a.f_2 {

    public int index = 0;
    public byte[] blob = null;

    static byte[] emptyBlob;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.index, 0);
        output.a(this.blob, 1);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.index = input.a(this.index, 0, true);
        // Number 1 reads with the shared one-element template, while index, number 0, passes its
        // current value.
        this.blob = (byte[]) input.a(emptyBlob, 1, true);
    }

    static {
        emptyBlob = new byte[1];
        emptyBlob[0] = 0;
    }
}
