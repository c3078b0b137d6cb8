package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Request of cmd 7216 (share a file to WeChat): user id, the file item, nickname and open id.
 * Field tags are assigned in declaration order.
 */
public final class ShareRequest extends PrileLia {
    static ItemInfo cache_item;

    static {
        cache_item = new ItemInfo();
    }

    public String userId = "";
    public ItemInfo item = null;
    public String nickname = "";
    public String openId = "";

    public ShareRequest() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (userId != null) {
            os.write(userId, 0);
        }
        if (item != null) {
            os.write(item, 1);
        }
        if (nickname != null) {
            os.write(nickname, 2);
        }
        if (openId != null) {
            os.write(openId, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        userId = is.readString(0, false);
        item = (ItemInfo) is.read(cache_item, 1, false);
        nickname = is.readString(2, false);
        openId = is.readString(3, false);
    }
}
