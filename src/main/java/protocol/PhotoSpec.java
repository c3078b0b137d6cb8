package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class PhotoSpec extends PrileLia {

    public int width = 0;
    public int height = 0;

    public PhotoSpec() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(width, 0);
        _os.write(height, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        width = _is.read(width, 0, false);
        height = _is.read(height, 1, false);
    }
}
