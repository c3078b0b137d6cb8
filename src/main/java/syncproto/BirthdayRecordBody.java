package syncproto;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Body of one synced birthday record (serialized into {@link SyncDataRecord#payload}): the
 * person's name, the source it came from, the remind scheme, the phones, the date as
 * "yyyy-MM-dd" with its calendar (1 lunar) and leap-month flag, and the record's local unique id.
 * Field tags are assigned in declaration order.
 */
public final class BirthdayRecordBody extends PrileLia {

    public String name = "";
    public int sourceId = 0;
    public int remindMode = 0;
    public ArrayList<String> phones = null;
    public String dateString = "";
    public int calendar = 0;
    public int isLeapMonth = 0;
    public String localUniqueId = "";

    public BirthdayRecordBody() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        _os.write(sourceId, 1);
        _os.write(remindMode, 2);
        if (phones != null) {
            _os.write(phones, 3);
        }
        if (dateString != null) {
            _os.write(dateString, 4);
        }
        _os.write(calendar, 5);
        _os.write(isLeapMonth, 6);
        if (localUniqueId != null) {
            _os.write(localUniqueId, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.readString(0, false);
        sourceId = _is.read(sourceId, 1, false);
        remindMode = _is.read(remindMode, 2, false);
        phones = (ArrayList<String>) _is.read(cache_phones, 3, false);
        dateString = _is.readString(4, false);
        calendar = _is.read(calendar, 5, false);
        isLeapMonth = _is.read(isLeapMonth, 6, false);
        localUniqueId = _is.readString(7, false);
    }

    static ArrayList<String> cache_phones;

    static {
        cache_phones = new ArrayList<String>();
        cache_phones.add("");
    }
}
