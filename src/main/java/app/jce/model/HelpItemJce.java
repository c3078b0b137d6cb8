package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One portal tab as sent by the server.
 * Field tags are assigned in declaration order.
 */
public final class HelpItemJce extends PrileLia {

    public int id = 0;
    public String name = "";
    public String url = "";
    public String icon = "";
    public String detail = "";

    public HelpItemJce() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(id, 0);
        if (name != null) {
            _os.write(name, 1);
        }
        if (url != null) {
            _os.write(url, 2);
        }
        if (icon != null) {
            _os.write(icon, 3);
        }
        if (detail != null) {
            _os.write(detail, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        id = _is.read(id, 0, false);
        name = _is.readString(1, false);
        url = _is.readString(2, false);
        icon = _is.readString(3, false);
        detail = _is.readString(4, false);
    }
}
