package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import goldmodel.CloudItem;

import java.util.ArrayList;

/**
 * Answer to a gold sync: result code, rule id, progress, score and the account's task states.
 * Field tags are assigned in declaration order.
 */
public final class SyncResponse extends PrileLia {

    public int retCode = 0;
    public long ruleId = 0L;
    public int progress = 0;
    public int score = 0;
    public ArrayList<CloudItem> taskStates = null;

    public SyncResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(ruleId, 1);
        _os.write(progress, 2);
        _os.write(score, 3);
        if (taskStates != null) {
            _os.write(taskStates, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        ruleId = _is.read(ruleId, 1, false);
        progress = _is.read(progress, 2, false);
        score = _is.read(score, 3, false);
        taskStates = (ArrayList<CloudItem>) _is.read(cache_taskStates, 4, false);
    }

    static ArrayList<CloudItem> cache_taskStates;

    static {
        cache_taskStates = new ArrayList<CloudItem>();
        cache_taskStates.add(new CloudItem());
    }
}
