/*
 * Jce record holding an int code at tag 0 and an optional ResponseStruct at tag 1. Both are read
 * as optional, and writeTo leaves tag 1 out when info is null.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ItemStruct extends PrileLia {
    public int code = 0;
    public ResponseStruct info = null;

    @Override
    public void readFrom(JceInputStream _jis) {
        this.code = _jis.read(this.code, 0, false);
        this.info = (ResponseStruct) _jis.read(defaultInfo, 1, false);
    }

    @Override
    public void writeTo(JceOutputStream _jos) {
        _jos.write(this.code, 0);
        if (null != this.info) {
            _jos.write(this.info, 1);
        }
    }

    /**
     * Template passed to read for tag 1, telling the stream which struct type to decode there.
     */
    static ResponseStruct defaultInfo = new ResponseStruct();
}
