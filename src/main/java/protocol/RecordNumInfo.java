package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Number of records in one asked range.
 */
public final class RecordNumInfo extends PrileLia {

    public int num = 0;

    public RecordNumInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(num, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        num = _is.read(num, 0, false);
    }
}
