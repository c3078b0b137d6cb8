package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Client to server: start of a transfer, with the client phone and the data types
 * (sync_Type bits) and the session key.
 * Field tags are assigned in declaration order.
 */
public final class CSSyncInit extends PrileLia {

    public TerminalInfo terminalInfo = null;
    public int sync_Type = 0;
    public int sync_key = 0;

    public CSSyncInit() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (terminalInfo != null) {
            _os.write(terminalInfo, 0);
        }
        _os.write(sync_Type, 1);
        _os.write(sync_key, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        terminalInfo = (TerminalInfo) _is.read(cache_terminalInfo, 0, false);
        sync_Type = _is.read(sync_Type, 1, false);
        sync_key = _is.read(sync_key, 2, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(sync_Type, "sync_Type");
        _ds.display(sync_key, "sync_key");
    }

    static TerminalInfo cache_terminalInfo;

    static {
        cache_terminalInfo = new TerminalInfo();
    }
}
