package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class RecommendGroup extends PrileLia {

    public TopicItem topic = null;
    public GroupDetail detail = null;

    public RecommendGroup() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (topic != null) {
            _os.write(topic, 0);
        }
        if (detail != null) {
            _os.write(detail, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        topic = (TopicItem) _is.read(cache_topic, 0, false);
        detail = (GroupDetail) _is.read(cache_detail, 1, false);
    }

    static TopicItem cache_topic;
    static GroupDetail cache_detail;

    static {
        cache_topic = new TopicItem();
        cache_detail = new GroupDetail();
    }
}
