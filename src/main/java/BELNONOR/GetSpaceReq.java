package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Space request: account and request type.
 */
public final class GetSpaceReq extends PrileLia {

    public AccountReq accountReq = null;
    public int requestType = 0;

    public GetSpaceReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (accountReq != null) {
            _os.write(accountReq, 0);
        }
        _os.write(requestType, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        accountReq = (AccountReq) _is.read(cache_accountReq, 0, false);
        requestType = _is.read(requestType, 1, false);
    }

    static AccountReq cache_accountReq;

    static {
        cache_accountReq = new AccountReq();
    }
}
