package goldmodel;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The state of one gold task for the account: the task and how many times it can still count
 * (state).
 * Field tags are assigned in declaration order.
 */
public final class CloudItem extends PrileLia {

    public int taskId = 0;
    public short state = (short) 0;

    public CloudItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(taskId, 0);
        _os.write(state, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        taskId = _is.read(taskId, 0, false);
        state = _is.read(state, 1, false);
    }
}
