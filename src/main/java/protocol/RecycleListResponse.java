package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class RecycleListResponse extends PrileLia {

    public int retCode = 0;
    public int date = 0;
    public int time = 0;
    public ArrayList<ContactSummary> recycleInfo = null;

    public RecycleListResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(date, 1);
        _os.write(time, 2);
        if (recycleInfo != null) {
            _os.write(recycleInfo, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        date = _is.read(date, 1, false);
        time = _is.read(time, 2, false);
        recycleInfo = (ArrayList<ContactSummary>) _is.read(cache_recycleInfo, 3, false);
    }

    static ArrayList<ContactSummary> cache_recycleInfo;

    static {
        cache_recycleInfo = new ArrayList<ContactSummary>();
        cache_recycleInfo.add(new ContactSummary());
    }
}
