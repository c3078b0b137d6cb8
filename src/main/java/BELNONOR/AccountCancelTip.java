package BELNONOR;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One thing the user should know before cancelling the account: type (2: a guild the user
 * leads), title, detail, content and extra text.
 * Field tags are assigned in declaration order.
 */
public final class AccountCancelTip extends PrileLia {

    public int type = 0;
    public String title = "";
    public String detail = "";
    public String content = "";
    public String extra = "";

    public AccountCancelTip() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        if (title != null) {
            _os.write(title, 1);
        }
        if (detail != null) {
            _os.write(detail, 2);
        }
        if (content != null) {
            _os.write(content, 3);
        }
        if (extra != null) {
            _os.write(extra, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        title = _is.readString(1, false);
        detail = _is.readString(2, false);
        content = _is.readString(3, false);
        extra = _is.readString(4, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(type, "type");
        _ds.display(title, "title");
        _ds.display(detail, "detail");
        _ds.display(content, "content");
        _ds.display(extra, "extra");
    }
}
