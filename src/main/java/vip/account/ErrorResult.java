/*
 * Carries a numeric code and a message text as tags 0 and 1, both required when read;
 * VipResultCallback passes both of them to its ResultListener when a request succeeds.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ErrorResult extends PrileLia {

    public int    code    = 0;
    public String message = "";

    public ErrorResult() {}

    public void readFrom(JceInputStream paramJceInputStream) {
        this.code = paramJceInputStream.read(this.code, 0, true);
        this.message = paramJceInputStream.readString(1, true);
    }

    public void writeTo(JceOutputStream paramJceOutputStream) {
        paramJceOutputStream.write(this.code, 0);
        paramJceOutputStream.write(this.message, 1);
    }
}
