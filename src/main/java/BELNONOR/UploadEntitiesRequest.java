package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import header.ClientHeader;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class UploadEntitiesRequest extends PrileLia {

    public ClientHeader header = null;
    public ArrayList<UploadContactItem> items = null;

    public UploadEntitiesRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (header != null) {
            _os.write(header, 0);
        }
        if (items != null) {
            _os.write(items, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (ClientHeader) _is.read(cache_header, 0, false);
        items = (ArrayList<UploadContactItem>) _is.read(cache_items, 1, false);
    }

    static ArrayList<UploadContactItem> cache_items;

    static {
        cache_items = new ArrayList<UploadContactItem>();
        cache_items.add(new UploadContactItem());
    }

    static ClientHeader cache_header = new ClientHeader();
}
