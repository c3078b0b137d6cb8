package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request of command 7013 (PermissionGuidanceQuery): the logged-in account's uin and the
 * client's identity info. The reply is a PermissionListResponse.
 * Field tags are assigned in declaration order.
 */
public final class PermissionListRequest extends PrileLia {

    public long uin = 0L;
    public app.protocol.IdentityInfo requestInfo = null;

    public PermissionListRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(uin, 0);
        if (requestInfo != null) {
            _os.write(requestInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        uin = _is.read(uin, 0, false);
        requestInfo = (app.protocol.IdentityInfo) _is.read(cache_requestInfo, 1, false);
    }

    static app.protocol.IdentityInfo cache_requestInfo;

    static {
        cache_requestInfo = new app.protocol.IdentityInfo();
    }
}
