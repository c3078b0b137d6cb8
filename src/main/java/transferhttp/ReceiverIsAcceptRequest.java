package transferhttp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Type 7: the receiver accepts (or not) and tells where its socket listens.
 * Field tags are assigned in declaration order.
 */
public final class ReceiverIsAcceptRequest extends PrileLia {

    public boolean isAccept = false;
    public String socketListenerIp = "";
    public int socketListenerPort = 0;
    public int versionCode = 0;

    public ReceiverIsAcceptRequest() {
    }

    public ReceiverIsAcceptRequest(boolean isAccept, String socketListenerIp, int socketListenerPort, int versionCode) {
        this.isAccept = isAccept;
        this.socketListenerIp = socketListenerIp;
        this.socketListenerPort = socketListenerPort;
        this.versionCode = versionCode;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(isAccept, 0);
        if (socketListenerIp != null) {
            _os.write(socketListenerIp, 1);
        }
        _os.write(socketListenerPort, 2);
        _os.write(versionCode, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        isAccept = _is.read(isAccept, 0, false);
        socketListenerIp = _is.readString(1, false);
        socketListenerPort = _is.read(socketListenerPort, 2, false);
        versionCode = _is.read(versionCode, 3, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(isAccept ? 1 : 0, "isAccept");
        _ds.display(socketListenerIp, "socketListenerIp");
        _ds.display(socketListenerPort, "socketListenerPort");
        _ds.display(versionCode, "versionCode");
    }
}
