package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import goldmodel.CloudItem;

import java.util.ArrayList;

/**
 * The account's gold score: result code, rule id, score, the task entry texts and the task states.
 * Field tags are assigned in declaration order.
 */
public final class GetScoreResponse extends PrileLia {

    public int retCode = 0;
    public long ruleId = 0L;
    public int score = 0;
    public TaskText scoreInfo = null;
    public ArrayList<CloudItem> taskStates = null;

    public GetScoreResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(ruleId, 1);
        _os.write(score, 2);
        if (scoreInfo != null) {
            _os.write(scoreInfo, 3);
        }
        if (taskStates != null) {
            _os.write(taskStates, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        ruleId = _is.read(ruleId, 1, false);
        score = _is.read(score, 2, false);
        scoreInfo = (TaskText) _is.read(cache_scoreInfo, 3, false);
        taskStates = (ArrayList<CloudItem>) _is.read(cache_taskStates, 4, false);
    }

    static TaskText cache_scoreInfo;
    static ArrayList<CloudItem> cache_taskStates;

    static {
        cache_scoreInfo = new TaskText();
        cache_taskStates = new ArrayList<CloudItem>();
        cache_taskStates.add(new CloudItem());
    }
}
