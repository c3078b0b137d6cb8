package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Reply of a like withdrawal: 0 or 2 mean success.
 * Field tags are assigned in declaration order.
 */
public final class CancelLikeResponse extends PrileLia {

    public int result = 0;

    public CancelLikeResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
    }
}
