package app.model;

public final class UploadTask extends com.b.b.a.f_2 {

    public AccountInfo meta = null;

    public int offset = 0;

    public int length = 0;

    public String path = "";

    public int checksum = 0;

    public byte flag = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(meta, 0);
        _os.a(offset, 1);
        _os.a(length, 2);
        _os.a(path, 3);
        _os.a(checksum, 4);
        // flag is a byte, written through b. It is the last tag and the only one read with false.
        _os.b(flag, 5);
    }

    static AccountInfo defaultMeta;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        // Created on the first read and shared by all instances; passed in the meta slot for tag
        // 0.
        if (null == defaultMeta) {
            defaultMeta = new AccountInfo();
        }
        meta = (AccountInfo) _is.a(defaultMeta, 0, true);
        offset = (int) _is.a(offset, 1, true);
        length = (int) _is.a(length, 2, true);
        path = (String) _is.a(3, true);
        checksum = (int) _is.a(checksum, 4, true);
        flag = (byte) _is.a(flag, 5, false);
    }
}
