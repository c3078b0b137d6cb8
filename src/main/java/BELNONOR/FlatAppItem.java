package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class FlatAppItem extends PrileLia {

    public FlatAppInfo appInfo = null;
    public int flags = 0;
    public ArrayList<FriendItem> friends = null;

    public FlatAppItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (appInfo != null) {
            _os.write(appInfo, 0);
        }
        _os.write(flags, 1);
        if (friends != null) {
            _os.write(friends, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appInfo = (FlatAppInfo) _is.read(cache_appInfo, 0, false);
        flags = _is.read(flags, 1, false);
        friends = (ArrayList<FriendItem>) _is.read(cache_friends, 2, false);
    }

    static FlatAppInfo cache_appInfo;
    static ArrayList<FriendItem> cache_friends;

    static {
        cache_appInfo = new FlatAppInfo();
        cache_friends = new ArrayList<FriendItem>();
        cache_friends.add(new FriendItem());
    }
}
