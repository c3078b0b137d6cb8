package QQPIMTRANSFER;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * A link entry of a recommend reply: what it shows and the URL it opens.
 * Field tags are assigned in declaration order.
 */
public final class JumpUrlInfo extends PrileLia {

    public TopicComm topicComm = null;
    public String url = "";

    static TopicComm cache_topicComm;

    public JumpUrlInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (topicComm != null) {
            _os.write(topicComm, 0);
        }
        if (url != null) {
            _os.write(url, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_topicComm == null) {
            cache_topicComm = new TopicComm();
        }
        topicComm = (TopicComm) _is.read((PrileLia) cache_topicComm, 0, false);
        url = _is.readString(1, false);
    }
}
