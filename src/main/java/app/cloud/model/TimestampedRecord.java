/*
 * Serializes an AccountInfo2 header, a timestamp, an optional FileExtra and a count under JCE tags
 * 0 to 3. Only the header is required on read. Timestamp and count are always written but
 * optional, and context is skipped when null.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TimestampedRecord extends PrileLia {

    static protocol.AccountInfo2 headerTemplate = new protocol.AccountInfo2();
    static FileExtra contextTemplate = new FileExtra();
    static int defaultCount = 0;

    public protocol.AccountInfo2 header = null;
    public long timestamp = 0L;
    public FileExtra context = null;
    public int count = 0;

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(header, 0);
        bos.write(timestamp, 1);
        if (context != null) {
            bos.write(context, 2);
        }
        bos.write(count, 3);
    }

    @Override
    public void readFrom(JceInputStream bis) {
        this.header = (protocol.AccountInfo2)(bis.read(headerTemplate, 0, true));
        // Unlike a missing header, a missing timestamp does not fail the read; it keeps its
        // current value, 0 on a new object.
        this.timestamp = bis.read(this.timestamp, 1, false);
        this.context = (FileExtra)(bis.read(contextTemplate, 2, false));
        this.count = bis.read(this.count, 3, false);
    }
}
