package QQShiftMatchTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The app that asks for or answers a connection: channel, lc and protocol version.
 * Field tags are assigned in declaration order.
 */
public final class SoftInfo extends PrileLia {

    public long channelId = 0L;
    public String lc = "";
    public int protocolVersion = 0;

    public SoftInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(channelId, 0);
        if (lc != null) {
            _os.write(lc, 1);
        }
        _os.write(protocolVersion, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        channelId = _is.read(channelId, 0, false);
        lc = _is.readString(1, false);
        protocolVersion = _is.read(protocolVersion, 2, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(channelId, "channelId");
        _ds.display(lc, "lc");
        _ds.display(protocolVersion, "protocolVersion");
    }
}
