package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request of the news content commands (7103, 3152): the stat header of a tab.
 * Field tags are assigned in declaration order.
 */
public final class NewsContentRequest extends PrileLia {

    public ContentRequestHeader header = null;

    static ContentRequestHeader cache_header;

    static {
        cache_header = new ContentRequestHeader();
    }

    public NewsContentRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (header != null) {
            _os.write(header, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (ContentRequestHeader) _is.read(cache_header, 0, false);
    }
}
