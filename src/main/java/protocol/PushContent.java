package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.jce4.RootStruct;

/**
 * Content of one push message as the server sends it: title, subtitle, summary, image, tags and
 * extra values by key (each a RootStruct whose label or timestamp holds the value; see
 * ContentInfoForPush.ContentInfo.fromPushContent). Conch pushes carry it serialized.
 * Field tags are assigned in declaration order.
 */
public final class PushContent extends PrileLia {
    public String title = "";
    public String subtitle = "";
    public String summary = "";
    public String imageUrl = "";
    public ArrayList<String> tags = null;
    public Map<String, RootStruct> extras = null;

    public PushContent() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (title != null) {
            _os.write(title, 0);
        }
        if (subtitle != null) {
            _os.write(subtitle, 1);
        }
        if (summary != null) {
            _os.write(summary, 2);
        }
        if (imageUrl != null) {
            _os.write(imageUrl, 3);
        }
        if (tags != null) {
            _os.write(tags, 4);
        }
        if (extras != null) {
            _os.write(extras, 5);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        title = _is.readString(0, false);
        subtitle = _is.readString(1, false);
        summary = _is.readString(2, false);
        imageUrl = _is.readString(3, false);
        tags = (ArrayList<String>) _is.read(cache_tags, 4, false);
        extras = (Map<String, RootStruct>) _is.read(cache_extras, 5, false);
    }

    static ArrayList<String> cache_tags;
    static Map<String, RootStruct> cache_extras;

    static {
        cache_tags = new ArrayList<String>();
        cache_tags.add("");
        cache_extras = new HashMap<String, RootStruct>();
        cache_extras.put("", new RootStruct());
    }
}
