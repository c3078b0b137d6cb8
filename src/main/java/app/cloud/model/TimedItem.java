/*
 * Serializes an int code and a long timestamp, both required, followed by an optional ItemInfo at
 * tag 2 and an optional LoginInfo at tag 3, each omitted on write when null. Static prototypes
 * tell the reader which struct to build for those two tags. FeedPage decodes its list entries as
 * this type.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TimedItem extends PrileLia {

    static int defaultCount;
    static ItemInfo itemTemplate = new ItemInfo();
    static LoginInfo infoTemplate = new LoginInfo();

    public int code = 0;
    public long timestamp = 0L;
    public ItemInfo item = null;
    public LoginInfo info = null;

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(code, 0);
        bos.write(timestamp, 1);
        if (item != null) {
            bos.write(item, 2);
        }
        if (info != null) {
            bos.write(info, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream bis) {
        this.code = bis.read(this.code, 0, true);
        this.timestamp = bis.read(this.timestamp, 1, true);
        this.item = (ItemInfo)(bis.read(itemTemplate, 2, false));
        this.info = (LoginInfo)(bis.read(infoTemplate, 3, false));
    }
}
