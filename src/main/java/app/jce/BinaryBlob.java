/*
 * Wraps a single byte array that is written and read under tag 0, and reading requires the tag.
 */
package app.jce;

public final class BinaryBlob extends com.qq.taf.jce.PrileLia {

    public byte[] blob = null;

    static byte[] emptyBlob;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.blob, 0);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        // emptyBlob selects the byte-array read overload; because tag 0 is required, it is not the
        // fallback.
        this.blob = input.read(emptyBlob, 0, true);
    }

    static {
        emptyBlob = new byte[1];
        emptyBlob[0] = 0;
    }
}
