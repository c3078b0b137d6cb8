package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Pushed items carried in a vendor push message's "appData" (see PushRouter.onToken).
 * Field tags are assigned in declaration order.
 */
public final class NotifyFetchRequest extends PrileLia {
    public ArrayList<ProfileItem> items = null;

    public NotifyFetchRequest() {
    }

    @Override
    public PrileLia newInit() {
        return new NotifyFetchRequest();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (items != null) {
            _os.write(items, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        items = (ArrayList<ProfileItem>) _is.read(cache_items, 0, false);
    }

    static ArrayList<ProfileItem> cache_items;

    static {
        cache_items = new ArrayList<ProfileItem>();
        cache_items.add(new ProfileItem());
    }
}
