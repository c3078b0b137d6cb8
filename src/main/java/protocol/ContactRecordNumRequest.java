package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Request for the record counts of the given data types since the given guid.
 */
public final class ContactRecordNumRequest extends PrileLia {

    public AccountInfo2 account = null;
    public String imei = "";
    public ArrayList<Integer> types = null;
    public String guid = "";

    public ContactRecordNumRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (imei != null) {
            _os.write(imei, 1);
        }
        if (types != null) {
            _os.write(types, 2);
        }
        if (guid != null) {
            _os.write(guid, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = (AccountInfo2) _is.read(cache_account, 0, false);
        imei = _is.readString(1, false);
        types = (ArrayList<Integer>) _is.read(cache_types, 2, false);
        guid = _is.readString(3, false);
    }

    static AccountInfo2 cache_account;
    static ArrayList<Integer> cache_types;

    static {
        cache_account = new AccountInfo2();
        cache_types = new ArrayList<Integer>();
        cache_types.add(0);
    }
}
