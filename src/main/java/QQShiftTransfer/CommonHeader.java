package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Ids of one data item: on the sending phone (serverID) and on the receiving one
 * (clientID).
 * Field tags are assigned in declaration order.
 */
public final class CommonHeader extends PrileLia {

    public String serverID = "";
    public String clientID = "";

    public CommonHeader() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (serverID != null) {
            _os.write(serverID, 0);
        }
        if (clientID != null) {
            _os.write(clientID, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        serverID = _is.readString(0, false);
        clientID = _is.readString(1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(serverID, "serverID");
        _ds.display(clientID, "clientID");
    }
}
