/*
 * Holds an owner AccountInfo, a url, two integers named ttl and expire, and an optional note, as
 * tags 0 to 4.
 */
package app.model;

public final class Share extends com.qq.taf.jce.PrileLia {

    public AccountInfo owner = null;

    public String url = "";

    public int ttl = 0;

    public int expire = 0;

    public String note = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(owner, 0);
        _os.write(url, 1);
        _os.write(ttl, 2);
        _os.write(expire, 3);
        // A null note is left out of the stream, which matches its optional read at tag 4.
        if (null != note) {
            _os.write(note, 4);
        }
    }

    static AccountInfo defaultOwner;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (null == defaultOwner) {
            defaultOwner = new AccountInfo();
        }
        // The owner template is created on the first read and is shared by every Share as the
        // decoding type for tag 0.
        owner = (AccountInfo) _is.read(defaultOwner, 0, true);
        url = _is.readString(1, true);
        ttl = _is.read(ttl, 2, true);
        expire = _is.read(expire, 3, true);
        note = _is.readString(4, false);
    }
}
