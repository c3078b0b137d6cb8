package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The push server's answer to NotifyPullRequest (also sent unasked, see NotifyDataFetcher): a
 * result (0 = success), the trigger the items are for, the items and the client-wide conditions.
 * Field tags are assigned in declaration order.
 */
public final class NotifyPullResponse extends PrileLia {
    public int result = 0;
    public int triggerId = 0;
    public ArrayList<ProfileItem> items = null;
    public PushCondition condition = null;

    public NotifyPullResponse() {
    }

    @Override
    public PrileLia newInit() {
        return new NotifyPullResponse();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        _os.write(triggerId, 1);
        if (items != null) {
            _os.write(items, 2);
        }
        if (condition != null) {
            _os.write(condition, 3);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        triggerId = _is.read(triggerId, 1, false);
        items = (ArrayList<ProfileItem>) _is.read(cache_items, 2, false);
        condition = (PushCondition) _is.read(cache_condition, 3, false);
    }

    static ArrayList<ProfileItem> cache_items;
    static PushCondition cache_condition;

    static {
        cache_items = new ArrayList<ProfileItem>();
        cache_items.add(new ProfileItem());
        cache_condition = new PushCondition();
    }
}
