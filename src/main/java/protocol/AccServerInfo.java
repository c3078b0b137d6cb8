package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One account server entry: key and value.
 */
public final class AccServerInfo extends PrileLia {

    public String key = "";
    public int value = 0;

    public AccServerInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (key != null) {
            _os.write(key, 0);
        }
        _os.write(value, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.readString(0, false);
        value = _is.read(value, 1, false);
    }
}
