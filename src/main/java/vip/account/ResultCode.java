/*
 * Response body holding only a required integer code at tag 0; VipCodeCallback casts a successful
 * response to this type and forwards the code.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ResultCode extends PrileLia {

    public int code = 0;

    public ResultCode() {}

    public void readFrom(JceInputStream paramJceInputStream) {
        this.code = paramJceInputStream.read(this.code, 0, true);
    }

    public void writeTo(JceOutputStream paramJceOutputStream) {
        paramJceOutputStream.write(this.code, 0);
    }
}
