package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class RequestHeader extends PrileLia {

    public String userId = "";

    public RequestHeader() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userId != null) {
            _os.write(userId, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        userId = _is.readString(0, false);
    }
}
