/*
 * Wraps one byte array at tag 0, which is required when read.
 */
package app.jce;

public final class RawData extends com.qq.taf.jce.PrileLia {

    public byte[] payload = null;

    static byte[] emptyPayload;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.payload, 0);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        // emptyPayload chooses the byte-array overload; because the tag is required, it is not
        // used as a fallback for missing data.
        this.payload = input.read(emptyPayload, 0, true);
    }

    static {
        emptyPayload = new byte[1];
        emptyPayload[0] = 0;
    }
}
