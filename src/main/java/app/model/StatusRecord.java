package app.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * A titled status record: title, two counts (count, total), a switch and a time. AlarmParamFactory
 * fills one per alarm action: the action, its start and end hour, whether it is on and its interval.
 * Field tags are assigned in declaration order.
 */
public final class StatusRecord extends PrileLia {

    public String title = "";
    public int count = 0;
    public int total = 0;
    public boolean enabled = false;
    public long startTime = 0L;

    public StatusRecord() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (title != null) {
            _os.write(title, 0);
        }
        _os.write(count, 1);
        _os.write(total, 2);
        _os.write(enabled, 3);
        _os.write(startTime, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        title = _is.readString(0, false);
        count = _is.read(count, 1, false);
        total = _is.read(total, 2, false);
        enabled = _is.read(enabled, 3, false);
        startTime = _is.read(startTime, 4, false);
    }
}
