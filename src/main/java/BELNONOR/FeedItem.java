package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class FeedItem extends PrileLia {

    public int type = 0;
    public LocationInfo location = null;
    public TopicItem topic = null;
    public JumpUrlItem jump = null;

    public FeedItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        if (location != null) {
            _os.write(location, 1);
        }
        if (topic != null) {
            _os.write(topic, 2);
        }
        if (jump != null) {
            _os.write(jump, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        location = (LocationInfo) _is.read(cache_location, 1, false);
        topic = (TopicItem) _is.read(cache_topic, 2, false);
        jump = (JumpUrlItem) _is.read(cache_jump, 3, false);
    }

    static LocationInfo cache_location;
    static TopicItem cache_topic;
    static JumpUrlItem cache_jump;

    static {
        cache_location = new LocationInfo();
        cache_topic = new TopicItem();
        cache_jump = new JumpUrlItem();
    }
}
