package goldmodel;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One rule of the gold (coin) task program: the task and its type, the coins it gives (reward) and
 * their kind (type), how often it counts in all (total), per period (period) and per day (dailyLimit),
 * the tier it belongs to, the rule category it comes from and its weight.
 * Field tags are assigned in declaration order.
 */
public final class CloudRule extends PrileLia {

    public int taskId = 0;
    public int taskType = 0;
    public int reward = 0;
    public int type = 0;
    public int total = 0;
    public int period = 0;
    public int dailyLimit = 0;
    public int tier = 0;
    public int category = 0;
    public int weight = 0;

    public CloudRule() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(taskId, 0);
        _os.write(taskType, 1);
        _os.write(reward, 2);
        _os.write(type, 3);
        _os.write(total, 4);
        _os.write(period, 5);
        _os.write(dailyLimit, 6);
        _os.write(tier, 7);
        _os.write(category, 8);
        _os.write(weight, 9);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        taskId = _is.read(taskId, 0, false);
        taskType = _is.read(taskType, 1, false);
        reward = _is.read(reward, 2, false);
        type = _is.read(type, 3, false);
        total = _is.read(total, 4, false);
        period = _is.read(period, 5, false);
        dailyLimit = _is.read(dailyLimit, 6, false);
        tier = _is.read(tier, 7, false);
        category = _is.read(category, 8, false);
        weight = _is.read(weight, 9, false);
    }
}
