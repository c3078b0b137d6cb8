package goldmodel;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One completion of a gold task: when it happened.
 * Field tags are assigned in declaration order.
 */
public final class RecordItem extends PrileLia {

    public long timestamp = 0L;

    public RecordItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(timestamp, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        timestamp = _is.read(timestamp, 0, false);
    }
}
