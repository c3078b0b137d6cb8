package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Record counts of the ranges asked for: result code and one count per range, in request order.
 */
public final class ContactRecordNumResponse extends PrileLia {

    public int resultCode = 0;
    public ArrayList<RecordNumInfo> data = null;

    public ContactRecordNumResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        if (data != null) {
            _os.write(data, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        data = (ArrayList<RecordNumInfo>) _is.read(cache_data, 1, false);
    }

    static ArrayList<RecordNumInfo> cache_data;

    static {
        cache_data = new ArrayList<RecordNumInfo>();
        cache_data.add(new RecordNumInfo());
    }
}
