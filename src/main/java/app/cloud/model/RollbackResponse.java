package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Reply of cmd 7331: result code.
 * Field tags are assigned in declaration order.
 */
public final class RollbackResponse extends PrileLia {
    public int code = 0;

    public RollbackResponse() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(code, 0);
    }

    @Override
    public void readFrom(JceInputStream is) {
        code = is.read(code, 0, false);
    }
}
