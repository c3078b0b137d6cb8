package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Server to client: answer to the sync init, with the server phone, the session, the
 * status and the data types it takes.
 * Field tags are assigned in declaration order.
 */
public final class SCSyncInit extends PrileLia {

    public TerminalInfo terminalInfo = null;
    public String sessionID = "";
    public int status = 0;
    public int sync_Type = 0;

    public SCSyncInit() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (terminalInfo != null) {
            _os.write(terminalInfo, 0);
        }
        if (sessionID != null) {
            _os.write(sessionID, 1);
        }
        _os.write(status, 2);
        _os.write(sync_Type, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        terminalInfo = (TerminalInfo) _is.read(cache_terminalInfo, 0, false);
        sessionID = _is.readString(1, false);
        status = _is.read(status, 2, false);
        sync_Type = _is.read(sync_Type, 3, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(sessionID, "sessionID");
        _ds.display(status, "status");
        _ds.display(sync_Type, "sync_Type");
    }

    static TerminalInfo cache_terminalInfo;

    static {
        cache_terminalInfo = new TerminalInfo();
    }
}
