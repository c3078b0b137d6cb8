package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * Reply to an upload request: the packets the file is to be sent in.
 * Field tags are assigned in declaration order.
 */
public final class UploadFileInfoResp extends PrileLia {
    static ArrayList<RecoverItemData> cache_items;

    static {
        cache_items = new ArrayList<RecoverItemData>();
        cache_items.add(new RecoverItemData());
    }

    public ArrayList<RecoverItemData> items = null;

    public UploadFileInfoResp() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (items != null) {
            os.write(items, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        items = (ArrayList<RecoverItemData>) is.read(cache_items, 0, false);
    }
}
