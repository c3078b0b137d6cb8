package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Reply of command 3152: the next page of a tab's news.
 * Field tags are assigned in declaration order.
 */
public final class ContentReply extends PrileLia {

    public ItemPage body = null;

    static ItemPage cache_body;

    static {
        cache_body = new ItemPage();
    }

    public ContentReply() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (body != null) {
            _os.write(body, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        body = (ItemPage) _is.read(cache_body, 0, false);
    }
}
