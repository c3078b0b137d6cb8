package QQPIMTRANSFER;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The recommend result inside RecoverObterelResp.respData: the page's view type and its lists of
 * entries (apps, banners, cards, topic cards, extra apps).
 * Field tags are assigned in declaration order.
 */
public final class RecoverObterelRespStruct extends PrileLia {

    public int viewType = 0;
    public ArrayList<CompactInfo> appList = null;
    public ArrayList<CompactInfo> bannerList = null;
    public ArrayList<CompactInfo> cardList = null;
    public ArrayList<CompactInfo> topicCardList = null;
    public ArrayList<CompactInfo> extraAppList = null;

    static ArrayList<CompactInfo> cache_list;

    public RecoverObterelRespStruct() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(viewType, 0);
        if (appList != null) {
            _os.write(appList, 1);
        }
        if (bannerList != null) {
            _os.write(bannerList, 2);
        }
        if (cardList != null) {
            _os.write(cardList, 3);
        }
        if (topicCardList != null) {
            _os.write(topicCardList, 4);
        }
        if (extraAppList != null) {
            _os.write(extraAppList, 5);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        viewType = _is.read(viewType, 0, false);
        if (cache_list == null) {
            cache_list = new ArrayList<CompactInfo>();
            cache_list.add(new CompactInfo());
        }
        appList = (ArrayList<CompactInfo>) _is.read(cache_list, 1, false);
        bannerList = (ArrayList<CompactInfo>) _is.read(cache_list, 2, false);
        cardList = (ArrayList<CompactInfo>) _is.read(cache_list, 3, false);
        topicCardList = (ArrayList<CompactInfo>) _is.read(cache_list, 4, false);
        extraAppList = (ArrayList<CompactInfo>) _is.read(cache_list, 5, false);
    }
}
