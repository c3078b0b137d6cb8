package QQPIMTRANSFER;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One entry of a recommend list: its type (0 app, 1 and 4 topic, 3 and 5 link) and the part that
 * type fills.
 * Field tags are assigned in declaration order.
 */
public final class CompactInfo extends PrileLia {

    public int dataType = 0;
    public ObterelAppInfo appInfo = null;
    public TopicInfo topicInfo = null;
    public JumpUrlInfo jumpUrlInfo = null;

    static ObterelAppInfo cache_appInfo;
    static TopicInfo cache_topicInfo;
    static JumpUrlInfo cache_jumpUrlInfo;

    public CompactInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(dataType, 0);
        if (appInfo != null) {
            _os.write(appInfo, 1);
        }
        if (topicInfo != null) {
            _os.write(topicInfo, 2);
        }
        if (jumpUrlInfo != null) {
            _os.write(jumpUrlInfo, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        dataType = _is.read(dataType, 0, false);
        if (cache_appInfo == null) {
            cache_appInfo = new ObterelAppInfo();
        }
        appInfo = (ObterelAppInfo) _is.read((PrileLia) cache_appInfo, 1, false);
        if (cache_topicInfo == null) {
            cache_topicInfo = new TopicInfo();
        }
        topicInfo = (TopicInfo) _is.read((PrileLia) cache_topicInfo, 2, false);
        if (cache_jumpUrlInfo == null) {
            cache_jumpUrlInfo = new JumpUrlInfo();
        }
        jumpUrlInfo = (JumpUrlInfo) _is.read((PrileLia) cache_jumpUrlInfo, 3, false);
    }
}
