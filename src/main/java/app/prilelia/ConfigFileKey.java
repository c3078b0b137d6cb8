/*
 * JCE struct pairing a long id on tag 0, which is always written, with a name on tag 1, which is
 * written only when non-null. Both tags are optional on read, and an absent tag keeps the current
 * value.
 */
package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ConfigFileKey extends PrileLia {

    public long keyId = 0L;

    public String keyName = "";

    public ConfigFileKey() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(keyId, 0);
        if (null != keyName) {
            _os.write(keyName, 1);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.keyId = _is.read(this.keyId, 0, false);
        this.keyName = _is.readString(1, false);
    }
}
