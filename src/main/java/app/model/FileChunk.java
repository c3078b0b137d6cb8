/*
 * Carries a required AccountInfo header, a chunk index and a byte array as tags 0, 1 and 2,
 * written and read in that order.
 */
package app.model;

public final class FileChunk extends com.qq.taf.jce.PrileLia {

    public AccountInfo header = null;

    public int index = 0;

    public byte[] data = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(header, 0);
        _os.write(index, 1);
        _os.write(data, 2);
    }

    static AccountInfo defaultHeader;

    static byte[] defaultData;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (null == defaultHeader) {
            defaultHeader = new AccountInfo();
        }
        // defaultHeader is created on the first read and is shared by every FileChunk as the
        // decoding template for tag 0.
        header = (AccountInfo) _is.read(defaultHeader, 0, true);
        index = _is.read(index, 1, true);
        if (null == defaultData) {
            defaultData = new byte[1];
            defaultData[0] = (byte) 0;
        }
        // The one-byte defaultData array only marks tag 2 as a byte array for the stream.
        data = _is.read(defaultData, 2, true);
    }
}
