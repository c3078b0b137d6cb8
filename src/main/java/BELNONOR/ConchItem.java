package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request part of a cloud command pull: client info, last push sequence number and time and the
 * login state.
 */
public final class ConchItem extends PrileLia {

    public ClientInfo clientInfo = null;
    public String lastPushSeqNo = "";
    public int lastPushTime = 0;
    public int loginState = 0;

    public ConchItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (clientInfo != null) {
            _os.write(clientInfo, 0);
        }
        if (lastPushSeqNo != null) {
            _os.write(lastPushSeqNo, 1);
        }
        _os.write(lastPushTime, 2);
        _os.write(loginState, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        clientInfo = (ClientInfo) _is.read(cache_clientInfo, 0, false);
        lastPushSeqNo = _is.readString(1, false);
        lastPushTime = _is.read(lastPushTime, 2, false);
        loginState = _is.read(loginState, 3, false);
    }

    static ClientInfo cache_clientInfo;

    static {
        cache_clientInfo = new ClientInfo();
    }
}
