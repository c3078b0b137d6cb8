package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to a LoginRequest (command 7019): result type, session key, token, server time, sig key
 * and the server's error message.
 * Field tags are assigned in declaration order.
 */
public final class ChannelManager extends PrileLia {

    public int resultType = 0;
    public String sessionKey = "";
    public String token = "";
    public long serverTime = 0L;
    public String sigKey = "";
    public String errorMessage = "";

    public ChannelManager() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultType, 0);
        if (sessionKey != null) {
            _os.write(sessionKey, 1);
        }
        if (token != null) {
            _os.write(token, 2);
        }
        _os.write(serverTime, 3);
        if (sigKey != null) {
            _os.write(sigKey, 4);
        }
        if (errorMessage != null) {
            _os.write(errorMessage, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultType = _is.read(resultType, 0, false);
        sessionKey = _is.readString(1, false);
        token = _is.readString(2, false);
        serverTime = _is.read(serverTime, 3, false);
        sigKey = _is.readString(4, false);
        errorMessage = _is.readString(5, false);
    }
}
