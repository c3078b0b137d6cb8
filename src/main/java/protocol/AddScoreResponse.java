package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import goldmodel.CloudItem;
import goldmodel.CloudRule;

import java.util.ArrayList;

/**
 * Answer to add-score: result code, rule id, the new score and tier, the rules of the task and the
 * account's task states.
 * Field tags are assigned in declaration order.
 */
public final class AddScoreResponse extends PrileLia {

    public int retCode = 0;
    public long ruleId = 0L;
    public int score = 0;
    public int tier = 0;
    public ArrayList<CloudRule> taskFilters = null;
    public ArrayList<CloudItem> taskStates = null;

    public AddScoreResponse() {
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
        if (taskStates != null) {
            _os.write(taskStates, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        ruleId = _is.read(ruleId, 1, false);
        score = _is.read(score, 2, false);
        tier = _is.read(tier, 3, false);
        taskFilters = (ArrayList<CloudRule>) _is.read(cache_taskFilters, 4, false);
        taskStates = (ArrayList<CloudItem>) _is.read(cache_taskStates, 5, false);
    }

    static ArrayList<CloudRule> cache_taskFilters;
    static ArrayList<CloudItem> cache_taskStates;

    static {
        cache_taskFilters = new ArrayList<CloudRule>();
        cache_taskFilters.add(new CloudRule());
        cache_taskStates = new ArrayList<CloudItem>();
        cache_taskStates.add(new CloudItem());
    }
}
