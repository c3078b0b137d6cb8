/*
 * JCE struct of two longs, a start on tag 0 and an end on tag 1. Both are always written and both
 * are optional on read, where an absent tag keeps the current value.
 */
package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class RangeParams extends PrileLia {

    public long rangeStart = 0L;

    public long rangeEnd = 0L;

    public RangeParams() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(rangeStart, 0);
        _os.write(rangeEnd, 1);
    }

    public void readFrom(JceInputStream _is) {
        this.rangeStart = _is.read(this.rangeStart, 0, false);
        this.rangeEnd = _is.read(this.rangeEnd, 1, false);
    }
}
