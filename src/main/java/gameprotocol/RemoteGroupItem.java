package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One area of a game: its shown value and its id (extra).
 * Field tags are assigned in declaration order.
 */
public final class RemoteGroupItem extends PrileLia {

    public String value = "";
    public String extra = "";

    public RemoteGroupItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (value != null) {
            _os.write(value, 0);
        }
        if (extra != null) {
            _os.write(extra, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        value = _is.readString(0, false);
        extra = _is.readString(1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(value, "value");
        _ds.display(extra, "extra");
    }
}
