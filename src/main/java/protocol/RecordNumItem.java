package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Record counts of one data type: type (1 contacts, 3 SMS, 5 call log), total and the added,
 * modified and deleted counts.
 */
public final class RecordNumItem extends PrileLia {

    public int type = 0;
    public int count = 0;
    public int addCount = 0;
    public int mdfCount = 0;
    public int delCount = 0;

    public RecordNumItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        _os.write(count, 1);
        _os.write(addCount, 2);
        _os.write(mdfCount, 3);
        _os.write(delCount, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        count = _is.read(count, 1, false);
        addCount = _is.read(addCount, 2, false);
        mdfCount = _is.read(mdfCount, 3, false);
        delCount = _is.read(delCount, 4, false);
    }
}
