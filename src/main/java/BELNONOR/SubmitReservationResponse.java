package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class SubmitReservationResponse extends PrileLia {

    public int retCode = 0;

    public SubmitReservationResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
    }
}
