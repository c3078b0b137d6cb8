package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class TextInfo extends PrileLia {

    public String content = "";
    public String subTitle = "";
    public TipsText tips = null;
    public String title = "";

    public TextInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (content != null) {
            _os.write(content, 0);
        }
        if (subTitle != null) {
            _os.write(subTitle, 1);
        }
        if (tips != null) {
            _os.write(tips, 2);
        }
        if (title != null) {
            _os.write(title, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        content = _is.readString(0, false);
        subTitle = _is.readString(1, false);
        tips = (TipsText) _is.read(cache_tips, 2, false);
        title = _is.readString(3, false);
    }

    static TipsText cache_tips;

    static {
        cache_tips = new TipsText();
    }
}
