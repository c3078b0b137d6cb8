package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Syncs the account's offline gold actions of a task type under its rule: itemData holds the
 * actions' stored payloads as raw bytes, so the list is only sent, never read back.
 * Field tags are assigned in declaration order.
 */
public final class SyncRequest extends PrileLia {

    public long accountId = 0L;
    public String accountName = "";
    public short clientVersion = (short) 0;
    public ArrayList<byte[]> itemData = null;
    public long ruleId = 0L;
    public int taskType = 0;

    public SyncRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(accountId, 0);
        if (accountName != null) {
            _os.write(accountName, 1);
        }
        _os.write(clientVersion, 2);
        if (itemData != null) {
            _os.write(itemData, 3);
        }
        _os.write(ruleId, 4);
        _os.write(taskType, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountId = _is.read(accountId, 0, false);
        accountName = _is.readString(1, false);
        clientVersion = _is.read(clientVersion, 2, false);
        ruleId = _is.read(ruleId, 4, false);
        taskType = _is.read(taskType, 5, false);
    }
}
