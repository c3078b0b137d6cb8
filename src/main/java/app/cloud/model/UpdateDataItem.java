package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One file of an update request: its share item and its local item.
 * Field tags are assigned in declaration order.
 */
public final class UpdateDataItem extends PrileLia {
    static ItemInfo cache_shareItem;
    static ItemInfo cache_localItem;

    static {
        cache_shareItem = new ItemInfo();
        cache_localItem = new ItemInfo();
    }

    public ItemInfo shareItem = null;
    public ItemInfo localItem = null;

    public UpdateDataItem() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (shareItem != null) {
            os.write(shareItem, 0);
        }
        if (localItem != null) {
            os.write(localItem, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        shareItem = (ItemInfo) is.read(cache_shareItem, 0, false);
        localItem = (ItemInfo) is.read(cache_localItem, 1, false);
    }
}
