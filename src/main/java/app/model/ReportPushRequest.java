package app.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The server's answer to a rollback request: result 0 when it was accepted, 1 when it failed.
 * Field tags are assigned in declaration order.
 */
public final class ReportPushRequest extends PrileLia {

    public int result = 0;

    public ReportPushRequest() {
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
