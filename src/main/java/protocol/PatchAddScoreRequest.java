package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Adds a score that was earned offline, for the account under its rule.
 * Field tags are assigned in declaration order.
 */
public final class PatchAddScoreRequest extends PrileLia {

    public long accountId = 0L;
    public String accountName = "";
    public short clientVersion = (short) 0;
    public long ruleId = 0L;
    public int taskType = 0;

    public PatchAddScoreRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(accountId, 0);
        if (accountName != null) {
            _os.write(accountName, 1);
        }
        _os.write(clientVersion, 2);
        _os.write(ruleId, 3);
        _os.write(taskType, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountId = _is.read(accountId, 0, false);
        accountName = _is.readString(1, false);
        clientVersion = _is.read(clientVersion, 2, false);
        ruleId = _is.read(ruleId, 3, false);
        taskType = _is.read(taskType, 4, false);
    }
}
