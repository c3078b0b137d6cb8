/*
 * Carries a single int code under JCE tag 0, always written and required on read, so input without
 * tag 0 fails to decode.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ErrorCode extends PrileLia {

    static int defaultCode;

    public int code = 0;

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(code, 0);
    }

    @Override
    public void readFrom(JceInputStream bis) {
        this.code = bis.read(this.code, 0, true);
    }
}
