package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Number of spam messages of one sender on one day (time: seconds at local midnight).
 */
public final class SpamMsgTimeInfo extends PrileLia {

    public long time = 0L;
    public int count = 0;

    public SpamMsgTimeInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(time, 0);
        _os.write(count, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        time = _is.read(time, 0, false);
        count = _is.read(count, 1, false);
    }
}
