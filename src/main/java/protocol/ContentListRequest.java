package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import app.jce.model.IdConfigBody;

/**
 * Request of one page of the news card feed (command 7133): client report info, the feed key and
 * the page size.
 * Field tags are assigned in declaration order.
 */
public final class ContentListRequest extends PrileLia {

    public IdConfigBody reportInfo = null;
    public String key = "";
    public int pageSize = 0;

    static IdConfigBody cache_reportInfo;

    static {
        cache_reportInfo = new IdConfigBody();
    }

    public ContentListRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (reportInfo != null) {
            _os.write(reportInfo, 0);
        }
        if (key != null) {
            _os.write(key, 1);
        }
        _os.write(pageSize, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        reportInfo = (IdConfigBody) _is.read(cache_reportInfo, 0, false);
        key = _is.readString(1, false);
        pageSize = _is.read(pageSize, 2, false);
    }
}
