package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ReportResponse extends PrileLia {

    public int ret = 0;

    public ReportResponse() {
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
