package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Answer to the manager center request (7018): the download center items and the manager center
 * items. Field tags are assigned in declaration order.
 */
public final class IdGenerator extends PrileLia {

    public int resultCode = 0;
    public ArrayList<FeedItem> downloadCenterItems = null;
    public ArrayList<FeedItem> managerItems = null;

    public IdGenerator() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        if (downloadCenterItems != null) {
            _os.write(downloadCenterItems, 1);
        }
        if (managerItems != null) {
            _os.write(managerItems, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        downloadCenterItems = (ArrayList<FeedItem>) _is.read(cache_downloadCenterItems, 1, false);
        managerItems = (ArrayList<FeedItem>) _is.read(cache_managerItems, 2, false);
    }

    static ArrayList<FeedItem> cache_downloadCenterItems;
    static ArrayList<FeedItem> cache_managerItems;

    static {
        cache_downloadCenterItems = new ArrayList<FeedItem>();
        cache_downloadCenterItems.add(new FeedItem());
        cache_managerItems = new ArrayList<FeedItem>();
        cache_managerItems.add(new FeedItem());
    }
}
