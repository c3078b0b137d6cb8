package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One entry of a business-card folder: display name, its pinyin and the folder.
 * Field tags are assigned in declaration order.
 */
public final class BusinessCardItem extends PrileLia {

    public String displayName = "";
    public String pinyin = "";
    public String group = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        if (displayName != null) {
            _os.write(displayName, 0);
        }
        if (pinyin != null) {
            _os.write(pinyin, 1);
        }
        if (group != null) {
            _os.write(group, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        displayName = _is.read(displayName, 0, false);
        pinyin = _is.read(pinyin, 1, false);
        group = _is.read(group, 2, false);
    }
}
