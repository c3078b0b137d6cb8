package app.model;

/**
 * The GetAccServerList request (AccServerListEncoder): account, sequence number, request type and sync type.
 */
public final class UploadTask extends com.qq.taf.jce.PrileLia {

    public AccountInfo accountInfo = null;

    public int requestType = 0;

    public int tongBuType = 0;

    public String seqNo = "";

    public int checksum = 0;

    public byte flag = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(accountInfo, 0);
        _os.write(requestType, 1);
        _os.write(tongBuType, 2);
        _os.write(seqNo, 3);
        _os.write(checksum, 4);
        // flag is a byte, written through b. It is the last tag and the only one read with false.
        _os.write(flag, 5);
    }

    static AccountInfo defaultMeta;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // Created on the first read and shared by all instances; passed in the accountInfo slot for tag
        // 0.
        if (null == defaultMeta) {
            defaultMeta = new AccountInfo();
        }
        accountInfo = (AccountInfo) _is.read(defaultMeta, 0, true);
        requestType = _is.read(requestType, 1, true);
        tongBuType = _is.read(tongBuType, 2, true);
        seqNo = _is.readString(3, true);
        checksum = _is.read(checksum, 4, true);
        flag = _is.read(flag, 5, false);
    }
}
