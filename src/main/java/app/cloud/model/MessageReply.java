/*
 * Serializes an int code at tag 0, which is required, and an optional message string at tag 1. A
 * null message is left out of the stream, and readFrom accepts the missing tag.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class MessageReply extends PrileLia {

    static int defaultCode;

    public int code = 0;
    public String message = "";

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(code, 0);
        if (message != null) {
            bos.write(message, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream bis) {
        this.code = bis.read(this.code, 0, true);
        this.message = bis.readString(1, false);
    }
}
