package syncproto;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Data sync request (cmd 7404): the account, the product whose records are synced, the records
 * the server already holds (by version and md5) and the records changed on the device.
 * Field tags are assigned in declaration order.
 */
public final class SyncDataRequest extends PrileLia {

    public String account = "";
    public SyncAccountInfo accountInfo = null;
    public int productId = 0;
    public SyncedDataMap syncedData = null;
    public ArrayList<SyncDataRecord> changedList = null;

    public SyncDataRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (accountInfo != null) {
            _os.write(accountInfo, 1);
        }
        _os.write(productId, 2);
        if (syncedData != null) {
            _os.write(syncedData, 3);
        }
        if (changedList != null) {
            _os.write(changedList, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = _is.readString(0, false);
        accountInfo = (SyncAccountInfo) _is.read(cache_accountInfo, 1, false);
        productId = _is.read(productId, 2, false);
        syncedData = (SyncedDataMap) _is.read(cache_syncedData, 3, false);
        changedList = (ArrayList<SyncDataRecord>) _is.read(cache_changedList, 4, false);
    }

    static SyncAccountInfo cache_accountInfo;
    static SyncedDataMap cache_syncedData;
    static ArrayList<SyncDataRecord> cache_changedList;

    static {
        cache_accountInfo = new SyncAccountInfo();
        cache_syncedData = new SyncedDataMap();
        cache_changedList = new ArrayList<SyncDataRecord>();
        cache_changedList.add(new SyncDataRecord());
    }
}
