package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class NameListItem extends PrileLia {

    public int status = 0;
    public String title = "";
    public String taskId = "";
    public String desc = "";

    public NameListItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(status, 0);
        if (title != null) {
            _os.write(title, 1);
        }
        if (taskId != null) {
            _os.write(taskId, 2);
        }
        if (desc != null) {
            _os.write(desc, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        status = _is.read(status, 0, false);
        title = _is.readString(1, false);
        taskId = _is.readString(2, false);
        desc = _is.readString(3, false);
    }
}
