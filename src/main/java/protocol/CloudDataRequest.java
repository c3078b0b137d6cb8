package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class CloudDataRequest extends PrileLia {

    public AccountInfo2 account = null;
    public String key = "";
    public int type = 0;
    public int pageSize = 0;
    public int lastSyncTime = 0;
    public ArrayList<String> ids = null;
    public int mode = 0;
    public String extra = "";
    public String guid = "";

    public CloudDataRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (key != null) {
            _os.write(key, 1);
        }
        _os.write(type, 2);
        _os.write(pageSize, 3);
        _os.write(lastSyncTime, 4);
        if (ids != null) {
            _os.write(ids, 5);
        }
        _os.write(mode, 6);
        if (extra != null) {
            _os.write(extra, 7);
        }
        if (guid != null) {
            _os.write(guid, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = (AccountInfo2) _is.read(cache_account, 0, false);
        key = _is.readString(1, false);
        type = _is.read(type, 2, false);
        pageSize = _is.read(pageSize, 3, false);
        lastSyncTime = _is.read(lastSyncTime, 4, false);
        ids = (ArrayList<String>) _is.read(cache_ids, 5, false);
        mode = _is.read(mode, 6, false);
        extra = _is.readString(7, false);
        guid = _is.readString(8, false);
    }

    static AccountInfo2 cache_account;
    static ArrayList<String> cache_ids;

    static {
        cache_account = new AccountInfo2();
        cache_ids = new ArrayList<String>();
        cache_ids.add("");
    }
}
