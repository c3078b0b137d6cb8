package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class BakRecycleListRequest extends PrileLia {

    public AccountInfo2 accountInfo = null;
    public String requestId = "";
    public ArrayList<Integer> idList = null;
    public short mode = 0;
    public int version = 0;
    public String operation = "";
    public String guid = "";

    public BakRecycleListRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (accountInfo != null) {
            _os.write(accountInfo, 0);
        }
        if (requestId != null) {
            _os.write(requestId, 1);
        }
        if (idList != null) {
            _os.write(idList, 2);
        }
        _os.write(mode, 3);
        _os.write(version, 4);
        if (operation != null) {
            _os.write(operation, 5);
        }
        if (guid != null) {
            _os.write(guid, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountInfo = (AccountInfo2) _is.read(cache_accountInfo, 0, false);
        requestId = _is.readString(1, false);
        idList = (ArrayList<Integer>) _is.read(cache_idList, 2, false);
        mode = _is.read(mode, 3, false);
        version = _is.read(version, 4, false);
        operation = _is.readString(5, false);
        guid = _is.readString(6, false);
    }

    static AccountInfo2 cache_accountInfo;
    static ArrayList<Integer> cache_idList;

    static {
        cache_accountInfo = new AccountInfo2();
        cache_idList = new ArrayList<Integer>();
        cache_idList.add(0);
    }
}
