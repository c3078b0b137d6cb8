package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request of cmd 7044: one page (offset, count) of the SMS conversations stored in the cloud
 * backup cloudId of the account.
 * Field tags are assigned in declaration order.
 */
public final class SmsConversationListRequest extends PrileLia {

    public AccountInfo2 account = null;
    public String cloudId = "";
    public int count = 0;
    public int offset = 0;
    public String guid = "";

    public SmsConversationListRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (cloudId != null) {
            _os.write(cloudId, 1);
        }
        _os.write(count, 2);
        _os.write(offset, 3);
        if (guid != null) {
            _os.write(guid, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        account = (AccountInfo2) _is.read(cache_account, 0, false);
        cloudId = _is.readString(1, false);
        count = _is.read(count, 2, false);
        offset = _is.read(offset, 3, false);
        guid = _is.readString(4, false);
    }

    static AccountInfo2 cache_account;

    static {
        cache_account = new AccountInfo2();
    }
}
