package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Header of every package between the two phones: the sender's lc and IMEI, the session,
 * the command (cmd), the data type, the package's sequence number and the last sequence number
 * received from the peer.
 * Field tags are assigned in declaration order.
 */
public final class Header extends PrileLia {

    public String lc = "";
    public String imei = "";
    public String sessionID = "";
    public int cmd = 0;
    public int dataType = 0;
    public int seqNo = 0;
    public int recSeqNo = 0;

    public Header() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (lc != null) {
            _os.write(lc, 0);
        }
        if (imei != null) {
            _os.write(imei, 1);
        }
        if (sessionID != null) {
            _os.write(sessionID, 2);
        }
        _os.write(cmd, 3);
        _os.write(dataType, 4);
        _os.write(seqNo, 5);
        _os.write(recSeqNo, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        lc = _is.readString(0, false);
        imei = _is.readString(1, false);
        sessionID = _is.readString(2, false);
        cmd = _is.read(cmd, 3, false);
        dataType = _is.read(dataType, 4, false);
        seqNo = _is.read(seqNo, 5, false);
        recSeqNo = _is.read(recSeqNo, 6, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(lc, "lc");
        _ds.display(imei, "imei");
        _ds.display(sessionID, "sessionID");
        _ds.display(cmd, "cmd");
        _ds.display(dataType, "dataType");
        _ds.display(seqNo, "seqNo");
        _ds.display(recSeqNo, "recSeqNo");
    }
}
