package syncproto;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Answer to the data sync request (cmd 17404): the result (0 success), the records both sides
 * now hold, and the records the device must add and modify.
 * Field tags are assigned in declaration order.
 */
public final class SyncDataResponse extends PrileLia {

    public int result = 0;
    public SyncedDataMap syncedData = null;
    public ArrayList<SyncDataRecord> addedList = null;
    public ArrayList<SyncDataRecord> modifiedList = null;

    public SyncDataResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (syncedData != null) {
            _os.write(syncedData, 1);
        }
        if (addedList != null) {
            _os.write(addedList, 2);
        }
        if (modifiedList != null) {
            _os.write(modifiedList, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        syncedData = (SyncedDataMap) _is.read(cache_syncedData, 1, false);
        addedList = (ArrayList<SyncDataRecord>) _is.read(cache_addedList, 2, false);
        modifiedList = (ArrayList<SyncDataRecord>) _is.read(cache_modifiedList, 3, false);
    }

    static SyncedDataMap cache_syncedData;
    static ArrayList<SyncDataRecord> cache_addedList;
    static ArrayList<SyncDataRecord> cache_modifiedList;

    static {
        cache_syncedData = new SyncedDataMap();
        cache_addedList = new ArrayList<SyncDataRecord>();
        cache_addedList.add(new SyncDataRecord());
        cache_modifiedList = new ArrayList<SyncDataRecord>();
        cache_modifiedList.add(new SyncDataRecord());
    }
}
