package goldmodel;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * A pending gold task item, by id.
 * Field tags are assigned in declaration order.
 */
public final class TaskRecItem extends PrileLia {

    public int id = 0;

    public TaskRecItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(id, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        id = _is.read(id, 0, false);
    }
}
