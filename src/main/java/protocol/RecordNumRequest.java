package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Request for the cloud record counts of the account: account, imei, request type, the data
 * types asked for, the device guid and the previous guid.
 */
public final class RecordNumRequest extends PrileLia {

    public AccountInfo2 account = null;
    public String imei = "";
    public int type = 0;
    public ArrayList<Integer> types = null;
    public String guid = "";
    public String oldGuid = "";

    public RecordNumRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (imei != null) {
            _os.write(imei, 1);
        }
        _os.write(type, 2);
        if (types != null) {
            _os.write(types, 3);
        }
        if (guid != null) {
            _os.write(guid, 4);
        }
        if (oldGuid != null) {
            _os.write(oldGuid, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = (AccountInfo2) _is.read(cache_account, 0, false);
        imei = _is.readString(1, false);
        type = _is.read(type, 2, false);
        types = (ArrayList<Integer>) _is.read(cache_types, 3, false);
        guid = _is.readString(4, false);
        oldGuid = _is.readString(5, false);
    }

    static AccountInfo2 cache_account;
    static ArrayList<Integer> cache_types;

    static {
        cache_account = new AccountInfo2();
        cache_types = new ArrayList<Integer>();
        cache_types.add(0);
    }
}
