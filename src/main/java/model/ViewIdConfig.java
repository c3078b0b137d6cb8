package model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Report id of one view: its key (view name), the id to report it under and a description.
 * Field tags are assigned in declaration order.
 */
public final class ViewIdConfig extends PrileLia {

    public String key = "";
    public int id = 0;
    public String desc = "";

    public ViewIdConfig() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (key != null) {
            _os.write(key, 0);
        }
        _os.write(id, 1);
        if (desc != null) {
            _os.write(desc, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.readString(0, false);
        id = _is.read(id, 1, false);
        desc = _is.readString(2, false);
    }
}
