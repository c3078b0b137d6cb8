package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Reply of one news list page.
 * Field tags are assigned in declaration order.
 */
public final class NewsListResponse extends PrileLia {

    public ItemPage data = null;

    static ItemPage cache_data;

    static {
        cache_data = new ItemPage();
    }

    public NewsListResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (data != null) {
            _os.write(data, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        data = (ItemPage) _is.read(cache_data, 0, false);
    }
}
