package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * Request of cmd 7210: the account uin and one item per file.
 * Field tags are assigned in declaration order.
 */
public final class UpdateDataReq extends PrileLia {
    static ArrayList<UpdateDataItem> cache_items;

    static {
        cache_items = new ArrayList<UpdateDataItem>();
        cache_items.add(new UpdateDataItem());
    }

    public long uin = 0L;
    public ArrayList<UpdateDataItem> items = null;

    public UpdateDataReq() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(uin, 0);
        if (items != null) {
            os.write(items, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        uin = is.read(uin, 0, false);
        items = (ArrayList<UpdateDataItem>) is.read(cache_items, 1, false);
    }
}
