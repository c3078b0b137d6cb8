package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Asks for the completions of some gold tasks of the account.
 * Field tags are assigned in declaration order.
 */
public final class GetTaskRecordsRequest extends PrileLia {

    public long accountId = 0L;
    public String accountName = "";
    public ArrayList<Integer> taskIds = null;

    public GetTaskRecordsRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(accountId, 0);
        if (accountName != null) {
            _os.write(accountName, 1);
        }
        if (taskIds != null) {
            _os.write(taskIds, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountId = _is.read(accountId, 0, false);
        accountName = _is.readString(1, false);
        taskIds = (ArrayList<Integer>) _is.read(cache_taskIds, 2, false);
    }

    static ArrayList<Integer> cache_taskIds;

    static {
        cache_taskIds = new ArrayList<Integer>();
        cache_taskIds.add(0);
    }
}
