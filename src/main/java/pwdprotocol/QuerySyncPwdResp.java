package pwdprotocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to QuerySyncPwdReq: result 102/103 = state of the sync password, 2 = none set.
 * Field tags are assigned in declaration order.
 */
public final class QuerySyncPwdResp extends PrileLia {

    public int result = 0;

    public QuerySyncPwdResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
    }
}
