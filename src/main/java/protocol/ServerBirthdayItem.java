package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ServerBirthdayItem extends PrileLia {

    public BirthdayDate date = null;
    public String phone = "";
    public int intimacy = 0;
    public String content = "";
    public String qq = "";
    public int source = 0;
    public float weight = 0.0f;

    public ServerBirthdayItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (date != null) {
            _os.write(date, 0);
        }
        if (phone != null) {
            _os.write(phone, 1);
        }
        _os.write(intimacy, 2);
        if (content != null) {
            _os.write(content, 3);
        }
        if (qq != null) {
            _os.write(qq, 4);
        }
        _os.write(source, 5);
        _os.write(weight, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        date = (BirthdayDate) _is.read(cache_date, 0, false);
        phone = _is.readString(1, false);
        intimacy = _is.read(intimacy, 2, false);
        content = _is.readString(3, false);
        qq = _is.readString(4, false);
        source = _is.read(source, 5, false);
        weight = _is.read(weight, 6, false);
    }

    static BirthdayDate cache_date;

    static {
        cache_date = new BirthdayDate();
    }
}
