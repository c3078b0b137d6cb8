package app.model;

public final class UploadTask extends com.qq.taf.jce.PrileLia {

    public AccountInfo meta = null;

    public int offset = 0;

    public int length = 0;

    public String path = "";

    public int checksum = 0;

    public byte flag = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(meta, 0);
        _os.write(offset, 1);
        _os.write(length, 2);
        _os.write(path, 3);
        _os.write(checksum, 4);
        // flag is a byte, written through b. It is the last tag and the only one read with false.
        _os.write(flag, 5);
    }

    static AccountInfo defaultMeta;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // Created on the first read and shared by all instances; passed in the meta slot for tag
        // 0.
        if (null == defaultMeta) {
            defaultMeta = new AccountInfo();
        }
        meta = (AccountInfo) _is.read(defaultMeta, 0, true);
        offset = (int) _is.read(offset, 1, true);
        length = (int) _is.read(length, 2, true);
        path = (String) _is.readString(3, true);
        checksum = (int) _is.read(checksum, 4, true);
        flag = (byte) _is.read(flag, 5, false);
    }
}
