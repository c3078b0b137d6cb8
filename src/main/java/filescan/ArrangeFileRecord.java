package filescan;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One scanned local file sent for arranging: its path, its name without the extension, the
 * extension and the modification time. Field tags are assigned in declaration order.
 */
public final class ArrangeFileRecord extends PrileLia {

    public String path = "";
    public String name = "";
    public String extension = "";
    public long time = 0L;

    public ArrangeFileRecord() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (path != null) {
            _os.write(path, 0);
        }
        if (name != null) {
            _os.write(name, 1);
        }
        if (extension != null) {
            _os.write(extension, 2);
        }
        _os.write(time, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        path = _is.readString(0, false);
        name = _is.readString(1, false);
        extension = _is.readString(2, false);
        time = _is.read(time, 3, false);
    }

    @Override
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(path, "path");
        _ds.display(name, "name");
        _ds.display(extension, "extension");
        _ds.display(time, "time");
    }
}
