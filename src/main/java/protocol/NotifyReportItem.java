package protocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

/**
 * One push action report (push.report.ReportManager): the action code, the push content (rule)
 * it belongs to, the shown title, the item id, the item's data, the push type, extra values and
 * when the action happened (ms).
 * Field tags are assigned in declaration order.
 */
public final class NotifyReportItem extends PrileLia {

    public int action = 0;
    public String content = "";
    public String title = "";
    public String itemId = "";
    public byte[] data = null;
    public int type = 0;
    public Map<String, String> extra = null;
    public long timestamp = 0L;

    public NotifyReportItem() {
    }

    @Override
    public PrileLia newInit() {
        return new NotifyReportItem();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(action, 0);
        if (content != null) {
            _os.write(content, 1);
        }
        if (title != null) {
            _os.write(title, 2);
        }
        if (itemId != null) {
            _os.write(itemId, 3);
        }
        if (data != null) {
            _os.write(data, 4);
        }
        _os.write(type, 5);
        if (extra != null) {
            _os.write(extra, 6);
        }
        _os.write(timestamp, 7);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        action = _is.read(action, 0, false);
        content = _is.readString(1, false);
        title = _is.readString(2, false);
        itemId = _is.readString(3, false);
        data = _is.read(cache_data, 4, false);
        type = _is.read(type, 5, false);
        extra = (Map<String, String>) _is.read(cache_extra, 6, false);
        timestamp = _is.read(timestamp, 7, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(action, "action");
        _ds.display(content, "content");
        _ds.display(title, "title");
        _ds.display(itemId, "itemId");
        _ds.display(data, "data");
        _ds.display(type, "type");
        _ds.display(extra, "extra");
        _ds.display(timestamp, "timestamp");
    }

    static byte[] cache_data;
    static Map<String, String> cache_extra;

    static {
        cache_data = new byte[1];
        cache_data[0] = 0;
        cache_extra = new HashMap<String, String>();
        cache_extra.put("", "");
    }
}
