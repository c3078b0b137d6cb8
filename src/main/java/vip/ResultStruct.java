/*
 * Jce record with an int code at tag 0 and a string message at tag 1, both read as optional. A
 * null message is skipped on write, and newInit returns a fresh instance.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ResultStruct extends PrileLia {
    public int code = 0;
    public String message = "";

    @Override
    public PrileLia newInit() {
        return new ResultStruct();
    }

    @Override
    public void readFrom(JceInputStream _jis) {
        this.code = _jis.read(this.code, 0, false);
        this.message = _jis.readString(1, false);
    }

    @Override
    public void writeTo(JceOutputStream _jos) {
        _jos.write(this.code, 0);
        if (null != this.message) {
            _jos.write(this.message, 1);
        }
    }
}
