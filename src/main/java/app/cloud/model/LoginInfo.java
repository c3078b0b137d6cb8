/*
 * Serializes account credentials: account and password strings required at tags 0 and 1, plus
 * optional token and device strings at tags 2 and 3 that writeTo omits when null.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class LoginInfo extends PrileLia {

    public String account = "";
    public String password = "";
    public String token = "";
    public String device = "";

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(account, 0);
        bos.write(password, 1);
        if (token != null) {
            bos.write(token, 2);
        }
        if (device != null) {
            bos.write(device, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream bis) {
        // A stream missing either required string fails to decode, while token and device may be
        // absent.
        this.account = bis.readString(0, true);
        this.password = bis.readString(1, true);
        this.token = bis.readString(2, false);
        this.device = bis.readString(3, false);
    }
}
