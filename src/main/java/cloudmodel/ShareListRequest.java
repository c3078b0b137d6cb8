package cloudmodel;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import protocol.AccountInfo2;

/**
 * Request of cmd 7219 (query the share list), sent for the Flutter share-space pages:
 * SharkService decodes the bytes Flutter sends into it and hands it to the network layer. Only the
 * account header every request of this command family starts with is known on the Java side;
 * fields the Flutter module sends after tag 0 are not kept.
 * Field tags are assigned in declaration order.
 */
public final class ShareListRequest extends PrileLia {
    static AccountInfo2 cache_header;

    static {
        cache_header = new AccountInfo2();
    }

    public AccountInfo2 header = null;

    public ShareListRequest() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (header != null) {
            os.write(header, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        header = (AccountInfo2) is.read(cache_header, 0, false);
    }
}
