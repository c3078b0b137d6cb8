/*
 * Carries an offset, a length and a byte payload as JCE tags 0, 1 and 2, written and read in that
 * order and all required on read.
 */
package app.model;

public final class Blob extends com.qq.taf.jce.PrileLia {

    public int offset = 0;

    public int length = 0;

    public byte[] payload = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(offset, 0);
        _os.write(length, 1);
        _os.write(payload, 2);
    }

    static byte[] defaultPayload;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        offset = _is.read(offset, 0, true);
        length = _is.read(length, 1, true);
        if (null == defaultPayload) {
            defaultPayload = new byte[1];
            defaultPayload[0] = (byte) 0;
        }
        // The one-byte default array only marks tag 2 as a byte array for the stream. The length
        // field is read on its own and is not checked against the payload.
        payload = _is.read(defaultPayload, 2, true);
    }
}
