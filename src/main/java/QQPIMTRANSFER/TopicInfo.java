package QQPIMTRANSFER;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * A topic of a recommend reply: what it shows, its id, page, whether more pages follow, and its
 * apps.
 * Field tags are assigned in declaration order.
 */
public final class TopicInfo extends PrileLia {

    public TopicComm topicComm = null;
    public String id = "";
    public int page = 0;
    public boolean hasMore = false;
    public ArrayList<ObterelAppInfo> appInfoList = null;

    static TopicComm cache_topicComm;
    static ArrayList<ObterelAppInfo> cache_appInfoList;

    public TopicInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (topicComm != null) {
            _os.write(topicComm, 0);
        }
        if (id != null) {
            _os.write(id, 1);
        }
        _os.write(page, 2);
        _os.write(hasMore, 3);
        if (appInfoList != null) {
            _os.write(appInfoList, 4);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        if (cache_topicComm == null) {
            cache_topicComm = new TopicComm();
        }
        topicComm = (TopicComm) _is.read((PrileLia) cache_topicComm, 0, false);
        id = _is.readString(1, false);
        page = _is.read(page, 2, false);
        hasMore = _is.read(hasMore, 3, false);
        if (cache_appInfoList == null) {
            cache_appInfoList = new ArrayList<ObterelAppInfo>();
            cache_appInfoList.add(new ObterelAppInfo());
        }
        appInfoList = (ArrayList<ObterelAppInfo>) _is.read(cache_appInfoList, 4, false);
    }
}
