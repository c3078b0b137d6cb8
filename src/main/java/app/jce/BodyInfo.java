package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * One topic of the soft box protocol: id, type, name, order, display data and its apps.
 * Field tags are assigned in declaration order.
 */
public final class BodyInfo extends PrileLia {

    public String topicId = "";
    public int topicType = 0;
    public boolean hasMore = false;
    public DisplayInfo display = null;
    public ArrayList<HeaderInfo> apps = null;
    public String name = "";
    public int sortIndex = 0;

    public BodyInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (topicId != null) {
            _os.write(topicId, 0);
        }
        _os.write(topicType, 1);
        _os.write(hasMore, 2);
        if (display != null) {
            _os.write(display, 3);
        }
        if (apps != null) {
            _os.write(apps, 4);
        }
        if (name != null) {
            _os.write(name, 5);
        }
        _os.write(sortIndex, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        topicId = _is.readString(0, false);
        topicType = _is.read(topicType, 1, false);
        hasMore = _is.read(hasMore, 2, false);
        display = (DisplayInfo) _is.read(cache_display, 3, false);
        apps = (ArrayList<HeaderInfo>) _is.read(cache_apps, 4, false);
        name = _is.readString(5, false);
        sortIndex = _is.read(sortIndex, 6, false);
    }

    static DisplayInfo cache_display;
    static ArrayList<HeaderInfo> cache_apps;

    static {
        cache_display = new DisplayInfo();
        cache_apps = new ArrayList<HeaderInfo>();
        cache_apps.add(new HeaderInfo());
    }
}
