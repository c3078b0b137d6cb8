package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class CloudDataResponse extends PrileLia {

    public int code = 0;
    public int syncTime = 0;
    public ArrayList<ContactSummary> payload = null;

    public CloudDataResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(code, 0);
        _os.write(syncTime, 1);
        if (payload != null) {
            _os.write(payload, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        code = _is.read(code, 0, false);
        syncTime = _is.read(syncTime, 1, false);
        payload = (ArrayList<ContactSummary>) _is.read(cache_payload, 2, false);
    }

    static ArrayList<ContactSummary> cache_payload;

    static {
        cache_payload = new ArrayList<ContactSummary>();
        cache_payload.add(new ContactSummary());
    }
}
