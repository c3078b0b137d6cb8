package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * A present offered with a software item: its id, description and the period it is offered in
 * (start and end as date text).
 * Field tags are assigned in declaration order.
 */
public final class PresentData extends PrileLia {

    public String presentId = "";
    public String presentDesc = "";
    public String startTime = "";
    public String endTime = "";

    public PresentData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (presentId != null) {
            _os.write(presentId, 0);
        }
        if (presentDesc != null) {
            _os.write(presentDesc, 1);
        }
        if (startTime != null) {
            _os.write(startTime, 2);
        }
        if (endTime != null) {
            _os.write(endTime, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        presentId = _is.readString(0, false);
        presentDesc = _is.readString(1, false);
        startTime = _is.readString(2, false);
        endTime = _is.readString(3, false);
    }
}
