/*
 * Carries a request of a product id, an account type and three strings as a JCE struct: writeTo
 * emits fields under tags 0 to 4, and readFrom reads them back by those same tags.
 */
package com.tencent.belnonor.transfersdk.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class GetTicketTokenReq extends PrileLia {

    public int productid = 0;

    public int acc_type = 0;
    public String guid = "";
    public String accountid = "";
    public String loginkey = "";

    public GetTicketTokenReq() {
    }

    public GetTicketTokenReq(int productid, int acc_type, String guid, String accountid, String loginkey) {
        this.productid = productid;
        this.acc_type = acc_type;
        this.guid = guid;
        this.accountid = accountid;
        this.loginkey = loginkey;
    }

    @Override
    public void writeTo(JceOutputStream ijceoutputstream) {
        // Tag numbers identify fields on the wire, so they must match readFrom and the peer's
        // schema.
        ijceoutputstream.write(productid, 0);
        ijceoutputstream.write(acc_type, 1);
        ijceoutputstream.write(guid, 2);
        ijceoutputstream.write(accountid, 3);
        ijceoutputstream.write(loginkey, 4);
    }

    @Override
    public void readFrom(JceInputStream ijceinputstream) {
        // The current value only selects the int overload; true marks each tag as required.
        this.productid = ijceinputstream.read(this.productid, 0, true);
        this.acc_type = ijceinputstream.read(this.acc_type, 1, true);
        this.guid = ijceinputstream.readString(2, true);
        this.accountid = ijceinputstream.readString(3, true);
        this.loginkey = ijceinputstream.readString(4, true);
    }
}
