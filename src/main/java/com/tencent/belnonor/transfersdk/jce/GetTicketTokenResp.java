/*
 * Carries a reply of a return code, a message and a token string as a JCE struct, written and read
 * under tags 0, 1 and 2 in matching order.
 */
package com.tencent.belnonor.transfersdk.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class GetTicketTokenResp extends PrileLia {

    public int retcode = 0;

    public String msg = "";

    public String Token = "";

    public GetTicketTokenResp() {
    }

    public GetTicketTokenResp(int retcode, String msg, String Token) {
        this.retcode = retcode;
        this.msg = msg;
        this.Token = Token;
    }

    @Override
    public void writeTo(JceOutputStream ijceoutputstream) {
        ijceoutputstream.write(retcode, 0);
        ijceoutputstream.write(msg, 1);
        ijceoutputstream.write(Token, 2);
    }

    @Override
    public void readFrom(JceInputStream ijceinputstream) {
        // Each tag is read as required; the passed retcode only selects the int overload.
        this.retcode = ijceinputstream.read(this.retcode, 0, true);
        this.msg = ijceinputstream.readString(1, true);
        this.Token = ijceinputstream.readString(2, true);
    }

}
