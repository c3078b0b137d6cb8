/*
 * Pairs an int index at tag 0 with a byte array at tag 1, and both are required on read.
 */
package app.jce;

public final class IndexedBlob extends com.qq.taf.jce.PrileLia {

    public int index = 0;
    public byte[] blob = null;

    static byte[] emptyBlob;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.index, 0);
        output.write(this.blob, 1);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.index = input.read(this.index, 0, true);
        // emptyBlob picks the byte-array overload; since the tag is required, it is not used as a
        // fallback.
        this.blob = input.read(emptyBlob, 1, true);
    }

    static {
        emptyBlob = new byte[1];
        emptyBlob[0] = 0;
    }
}
