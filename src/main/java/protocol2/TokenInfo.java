/*
 * Serialises four strings (token, secret, app id and user id) under JCE tags 0, 1, 2 and 4; tag 3
 * is not used. All four are written unconditionally and required on read. userId must stay on tag
 * 4 in both methods for round trips to match.
 */
package protocol2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TokenInfo extends PrileLia {

    public String token = "";
    public String secret = "";
    public String appId = "";
    public String userId = "";

    public TokenInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.token, 0);
        _os.write(this.secret, 1);
        _os.write(this.appId, 2);
        _os.write(this.userId, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.token = _is.readString(0, true);
        this.secret = _is.readString(1, true);
        this.appId = _is.readString(2, true);
        this.userId = _is.readString(4, true);
    }
}
