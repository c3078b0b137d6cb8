package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class CheckSubscribeResponse extends PrileLia {

    public int resultType = 0;
    public String sessionKey = "";
    public String errorMessage = "";

    public CheckSubscribeResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultType, 0);
        if (sessionKey != null) {
            _os.write(sessionKey, 1);
        }
        if (errorMessage != null) {
            _os.write(errorMessage, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultType = _is.read(resultType, 0, false);
        sessionKey = _is.readString(1, false);
        errorMessage = _is.readString(2, false);
    }
}
