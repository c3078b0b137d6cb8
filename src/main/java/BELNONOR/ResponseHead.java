package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Head of a mobile account answer: the return code (0 on success).
 */
public final class ResponseHead extends PrileLia {

    public int ret = 0;

    public ResponseHead() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ret, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        ret = _is.read(ret, 0, false);
    }
}
