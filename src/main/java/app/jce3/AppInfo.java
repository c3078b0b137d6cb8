/*
 * Holds one account record as a JCE struct, written as tags 0 to 6 in field order, and readFrom
 * decodes the same tags in that order.
 */
package app.jce3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AppInfo extends PrileLia {

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(account, 0);
        _os.write(loginKey, 1);
        _os.write(syncedText, 2);
        _os.write(clientId, 3);
        _os.write(subAccount, 4);
        _os.write(level, 5);
        // Tag 6 is written only when extra is non-null, so a null extra leaves the tag out of the
        // stream.
        if (extra != null) {
            _os.write(extra, 6);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.account = _is.readString(0, true);
        this.loginKey = _is.readString(1, true);
        this.syncedText = _is.readString(2, true);
        this.clientId = _is.readString(3, true);
        this.subAccount = _is.readString(4, true);
        // Tag 5 is required on read, matching its unconditional write.
        this.level = _is.read(this.level, 5, true);
        this.extra = _is.readString(6, false);
    }

    public String account = "";
    public String loginKey = "";
    public String syncedText = "";
    public String clientId = "";
    public String subAccount = "";
    public int level = 0;
    public String extra = "";
}
