package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Reports a step-2 event of a gold task for the account.
 * Field tags are assigned in declaration order.
 */
public final class AddS2Request extends PrileLia {

    public long accountId = 0L;
    public short clientVersion = (short) 0;
    public int taskId = 0;

    public AddS2Request() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(accountId, 0);
        _os.write(clientVersion, 1);
        _os.write(taskId, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountId = _is.read(accountId, 0, false);
        clientVersion = _is.read(clientVersion, 1, false);
        taskId = _is.read(taskId, 2, false);
    }
}
