package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The receive button of one gift package: its text, action and style.
 * Field tags are assigned in declaration order.
 */
public final class RemoteButton extends PrileLia {

    public String text = "";
    public int action = 0;
    public int style = 0;

    public RemoteButton() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (text != null) {
            _os.write(text, 0);
        }
        _os.write(action, 1);
        _os.write(style, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        text = _is.readString(0, false);
        action = _is.read(action, 1, false);
        style = _is.read(style, 2, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(text, "text");
        _ds.display(action, "action");
        _ds.display(style, "style");
    }
}
