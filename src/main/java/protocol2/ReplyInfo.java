/*
 * Serialises a reply code, id and text under JCE tags 0, 1 and 2. Every field is written
 * unconditionally and is marked required on read, so all three tags must be present in the stream.
 */
package protocol2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ReplyInfo extends PrileLia {

    static int replyCodeDefault;
    public int replyCode = 0;    // 返回码
    public String replyId = "";  // 返回ID
    public String replyText = "";    // 返回描述

    public ReplyInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.replyCode, 0);
        _os.write(this.replyId, 1);
        _os.write(this.replyText, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.replyCode = _is.read(this.replyCode, 0, true);
        this.replyId = _is.readString(1, true);
        this.replyText = _is.readString(2, true);
    }

}
