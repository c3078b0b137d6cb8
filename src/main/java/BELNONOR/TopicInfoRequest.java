package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class TopicInfoRequest extends PrileLia {

    public String topicId = "";
    public int sortType = 0;
    public ContactItem context = null;
    public ExtraItem extra = null;

    public TopicInfoRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (topicId != null) {
            _os.write(topicId, 0);
        }
        _os.write(sortType, 1);
        if (context != null) {
            _os.write(context, 2);
        }
        if (extra != null) {
            _os.write(extra, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        topicId = _is.readString(0, false);
        sortType = _is.read(sortType, 1, false);
        context = (ContactItem) _is.read(cache_context, 2, false);
        extra = (ExtraItem) _is.read(cache_extra, 3, false);
    }

    static ContactItem cache_context;
    static ExtraItem cache_extra;

    static {
        cache_context = new ContactItem();
        cache_extra = new ExtraItem();
    }
}
