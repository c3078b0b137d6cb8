package app.model;

public final class FileChunk extends com.b.b.a.f_2 {

    public AccountInfo header = null;

    public int index = 0;

    public byte[] data = null;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(header, 0);
        _os.a(index, 1);
        _os.a(data, 2);
    }

    static AccountInfo defaultHeader;

    static byte[] defaultData;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        if (null == defaultHeader) {
            defaultHeader = new AccountInfo();
        }
        header = (AccountInfo) _is.a(defaultHeader, 0, true);
        index = (int) _is.a(index, 1, true);
        // A one-byte array holding 0. It is built on the first read and shared across instances,
        // and passed when reading tag 2.
        if (null == defaultData) {
            defaultData = new byte[1];
            defaultData[0] = (byte) 0;
        }
        data = (byte[]) _is.a(defaultData, 2, true);
    }
}
