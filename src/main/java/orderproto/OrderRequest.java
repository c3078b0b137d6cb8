package orderproto;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import protocol.AccountInfo2;

/**
 * Order confirmation request (command 7010) carrying the signed-in account. Field tags are
 * assigned in declaration order.
 */
public final class OrderRequest extends PrileLia {

    public AccountInfo2 userInfo = null;

    static AccountInfo2 cache_userInfo;

    public OrderRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (userInfo != null) {
            _os.write(userInfo, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        if (cache_userInfo == null) {
            cache_userInfo = new AccountInfo2();
        }
        userInfo = (AccountInfo2) _is.read(cache_userInfo, 0, false);
    }
}
