package app.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * How the account's pending rollback went (status).
 * Field tags are assigned in declaration order.
 */
public final class GetRollBackResultResponse extends PrileLia {

    public int status = 0;

    public GetRollBackResultResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(status, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        status = _is.read(status, 0, false);
    }
}
