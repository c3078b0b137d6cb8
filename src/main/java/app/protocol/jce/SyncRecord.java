/*
 * Writes a type, timestamp and count to a JCE stream under tags 0, 1 and 2, and reads them back
 * from the same tags in the same order.
 */
package app.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class SyncRecord extends PrileLia {

    static int reservedOne;
    static int reservedTwo;
    public int type = 0;
    public long timestamp = 0L;
    public int count = 0;

    public SyncRecord() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.type, 0);
        _os.write(this.timestamp, 1);
        _os.write(this.count, 2);
    }

    public void readFrom(JceInputStream _is) {
        // Type and timestamp are read with the required flag set to true, while count is read with
        // it set to false.
        this.type = _is.read(this.type, 0, true);
        this.timestamp = _is.read(this.timestamp, 1, true);
        this.count = _is.read(this.count, 2, false);
    }
}
