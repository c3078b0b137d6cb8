package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import goldmodel.CloudRule;

import java.util.ArrayList;

/**
 * Answer to patch-add-score: result code, rule id, score, tier and the rules of the task.
 * Field tags are assigned in declaration order.
 */
public final class PatchAddScoreResponse extends PrileLia {

    public int retCode = 0;
    public long ruleId = 0L;
    public int score = 0;
    public int tier = 0;
    public ArrayList<CloudRule> taskFilters = null;

    public PatchAddScoreResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(ruleId, 1);
        _os.write(score, 2);
        _os.write(tier, 3);
        if (taskFilters != null) {
            _os.write(taskFilters, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        ruleId = _is.read(ruleId, 1, false);
        score = _is.read(score, 2, false);
        tier = _is.read(tier, 3, false);
        taskFilters = (ArrayList<CloudRule>) _is.read(cache_taskFilters, 4, false);
    }

    static ArrayList<CloudRule> cache_taskFilters;

    static {
        cache_taskFilters = new ArrayList<CloudRule>();
        cache_taskFilters.add(new CloudRule());
    }
}
