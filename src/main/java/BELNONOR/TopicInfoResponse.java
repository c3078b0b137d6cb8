package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class TopicInfoResponse extends PrileLia {

    public TopicItem topic = null;
    public int resultCode = 0;

    public TopicInfoResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (topic != null) {
            _os.write(topic, 0);
        }
        _os.write(resultCode, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        topic = (TopicItem) _is.read(cache_topic, 0, false);
        resultCode = _is.read(resultCode, 1, false);
    }

    static TopicItem cache_topic;

    static {
        cache_topic = new TopicItem();
    }
}
