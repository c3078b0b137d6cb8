/*
 * Pairs an int id at tag 0 with a byte-array payload at tag 1. Both are written every time and
 * both are required on read.
 */
package app.jce;

public final class RawDataWithId extends com.qq.taf.jce.PrileLia {

    public int id = 0;
    public byte[] payload = null;

    static byte[] emptyPayload;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.id, 0);
        output.write(this.payload, 1);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.id = input.read(this.id, 0, true);
        // The static one-byte array serves to select the byte-array overload for tag 1.
        this.payload = input.read(emptyPayload, 1, true);
    }

    static {
        emptyPayload = new byte[1];
        emptyPayload[0] = 0;
    }
}
