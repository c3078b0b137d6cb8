package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class AddPostResponse extends PrileLia {

    public int errType = 0;

    public AddPostResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(errType, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        errType = _is.read(errType, 0, false);
    }
}
