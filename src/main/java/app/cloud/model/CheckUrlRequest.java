package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import protocol.AccountInfo2;

/**
 * Request of cmd 7329: the account header, the file item and its extra data.
 * Field tags are assigned in declaration order.
 */
public final class CheckUrlRequest extends PrileLia {
    static AccountInfo2 cache_header;
    static ItemInfo cache_item;
    static FileExtra cache_context;

    static {
        cache_header = new AccountInfo2();
        cache_item = new ItemInfo();
        cache_context = new FileExtra();
    }

    public AccountInfo2 header = null;
    public ItemInfo item = null;
    public FileExtra context = null;

    public CheckUrlRequest() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (header != null) {
            os.write(header, 0);
        }
        if (item != null) {
            os.write(item, 1);
        }
        if (context != null) {
            os.write(context, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        header = (AccountInfo2) is.read(cache_header, 0, false);
        item = (ItemInfo) is.read(cache_item, 1, false);
        context = (FileExtra) is.read(cache_context, 2, false);
    }
}
