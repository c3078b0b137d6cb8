package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The texts of the gold task entry: title, subtitle and icon.
 * Field tags are assigned in declaration order.
 */
public final class TaskText extends PrileLia {

    public String title = "";
    public String subtitle = "";
    public String iconUrl = "";

    public TaskText() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (title != null) {
            _os.write(title, 0);
        }
        if (subtitle != null) {
            _os.write(subtitle, 1);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        title = _is.readString(0, false);
        subtitle = _is.readString(1, false);
        iconUrl = _is.readString(2, false);
    }
}
