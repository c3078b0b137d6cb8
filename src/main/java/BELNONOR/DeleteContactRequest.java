package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

import ap.AppInfoBody;

/**
 * Field tags are assigned in declaration order.
 */
public final class DeleteContactRequest extends PrileLia {

    public AppInfoBody appInfo = null;
    public ArrayList<ContactItem> items = null;
    public int smallBatch = 0;

    public DeleteContactRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (appInfo != null) {
            _os.write(appInfo, 0);
        }
        if (items != null) {
            _os.write(items, 1);
        }
        _os.write(smallBatch, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appInfo = (AppInfoBody) _is.read(cache_appInfo, 0, false);
        items = (ArrayList<ContactItem>) _is.read(cache_items, 1, false);
        smallBatch = _is.read(smallBatch, 2, false);
    }

    static AppInfoBody cache_appInfo = new AppInfoBody();

    static ArrayList<ContactItem> cache_items;

    static {
        cache_items = new ArrayList<ContactItem>();
        cache_items.add(new ContactItem());
    }
}
