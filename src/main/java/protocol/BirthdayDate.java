package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class BirthdayDate extends PrileLia {

    public int calendar = 0;
    public int day = 0;
    public int isLeapMonth = 0;
    public int month = 0;
    public int year = 0;

    public BirthdayDate() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(calendar, 0);
        _os.write(day, 1);
        _os.write(isLeapMonth, 2);
        _os.write(month, 3);
        _os.write(year, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        calendar = _is.read(calendar, 0, false);
        day = _is.read(day, 1, false);
        isLeapMonth = _is.read(isLeapMonth, 2, false);
        month = _is.read(month, 3, false);
        year = _is.read(year, 4, false);
    }
}
