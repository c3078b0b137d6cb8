package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Extra block of a news card or item (a vote or choice): link, title, description, whether it was
 * chosen (1) and which option, and the options.
 * Field tags are assigned in declaration order.
 */
public final class ContentCardExtra extends PrileLia {

    public String url = "";
    public String title = "";
    public String desc = "";
    public int checked = 0;
    public int index = 0;
    public ArrayList<ContentOptionInfo> options = null;

    static ArrayList<ContentOptionInfo> cache_options;

    static {
        cache_options = new ArrayList<ContentOptionInfo>();
        cache_options.add(new ContentOptionInfo());
    }

    public ContentCardExtra() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (url != null) {
            _os.write(url, 0);
        }
        if (title != null) {
            _os.write(title, 1);
        }
        if (desc != null) {
            _os.write(desc, 2);
        }
        _os.write(checked, 3);
        _os.write(index, 4);
        if (options != null) {
            _os.write(options, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        url = _is.readString(0, false);
        title = _is.readString(1, false);
        desc = _is.readString(2, false);
        checked = _is.read(checked, 3, false);
        index = _is.read(index, 4, false);
        options = (ArrayList<ContentOptionInfo>) _is.read(cache_options, 5, false);
    }
}
