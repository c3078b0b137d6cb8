package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One day of a step card: the date, the steps walked and the goal.
 * Field tags are assigned in declaration order.
 */
public final class ItemTag extends PrileLia {

    public String date = "";
    public int steps = 0;
    public int goal = 0;

    public ItemTag() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (date != null) {
            _os.write(date, 0);
        }
        _os.write(steps, 1);
        _os.write(goal, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        date = _is.readString(0, false);
        steps = _is.read(steps, 1, false);
        goal = _is.read(goal, 2, false);
    }
}
