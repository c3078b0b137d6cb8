package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import app.protocol.IdentityInfo;

/**
 * Request of one page of the cloud contact list: page number, contacts per page, the account
 * and who sends the request.
 * Field tags are assigned in declaration order.
 */
public final class ContactPageRequest extends PrileLia {
    static AccountInfo2 cache_accountInfo;
    static IdentityInfo cache_requestInfo;

    static {
        cache_accountInfo = new AccountInfo2();
        cache_requestInfo = new IdentityInfo();
    }

    public int currentPage = 0;
    public int contactsPerPage = 0;
    public AccountInfo2 accountInfo = null;
    public IdentityInfo requestInfo = null;

    public ContactPageRequest() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(currentPage, 0);
        os.write(contactsPerPage, 1);
        if (accountInfo != null) {
            os.write(accountInfo, 2);
        }
        if (requestInfo != null) {
            os.write(requestInfo, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        currentPage = is.read(currentPage, 0, false);
        contactsPerPage = is.read(contactsPerPage, 1, false);
        accountInfo = (AccountInfo2) is.read(cache_accountInfo, 2, false);
        requestInfo = (IdentityInfo) is.read(cache_requestInfo, 3, false);
    }
}
