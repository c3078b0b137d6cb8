package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Where the caller keeps its downloads.
 * Field tags are assigned in declaration order.
 */
public final class ExtraWrapper extends PrileLia {

    public String path = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        if (path != null) {
            _os.write(path, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        path = _is.read(path, 0, false);
    }
}
