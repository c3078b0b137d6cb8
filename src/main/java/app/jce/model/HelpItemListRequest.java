package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request of the portal tab list (command 3151): the list type.
 * Field tags are assigned in declaration order.
 */
public final class HelpItemListRequest extends PrileLia {

    public int type = 0;

    public HelpItemListRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
    }
}
