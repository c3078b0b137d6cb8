/*
 * Serializes an AccountInfo2 header, one ItemInfo, an offset, an optional PageInfo, an optional
 * FileExtra and a limit under JCE tags 0 to 5. Only header and item are required on read. Offset
 * and limit are always written but optional on read, and page and context are omitted on write
 * when null. Static prototypes tell the reader which struct to build for tags 0, 1, 3 and 4.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ListResponse extends PrileLia {

    static protocol.AccountInfo2 headerTemplate = new protocol.AccountInfo2();
    static ItemInfo itemTemplate = new ItemInfo();
    static int defaultOffset = 0;
    static PageInfo pageTemplate = new PageInfo();
    static FileExtra contextTemplate = new FileExtra();
    static int defaultLimit = 0;

    public protocol.AccountInfo2 header = null;
    public ItemInfo item = null;
    public int offset = 0;
    public PageInfo page = null;
    public FileExtra context = null;
    public int limit = 0;

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(header, 0);
        bos.write(item, 1);
        bos.write(offset, 2);
        if (page != null) {
            bos.write(page, 3);
        }
        if (context != null) {
            bos.write(context, 4);
        }
        bos.write(limit, 5);
    }

    @Override
    public void readFrom(JceInputStream bis) {
        this.header = (protocol.AccountInfo2)(bis.read(headerTemplate, 0, true));
        this.item = (ItemInfo)(bis.read(itemTemplate, 1, true));
        // A missing tag 2 leaves offset at its current value instead of failing the read.
        this.offset = bis.read(this.offset, 2, false);
        this.page = (PageInfo)(bis.read(pageTemplate, 3, false));
        this.context = (FileExtra)(bis.read(contextTemplate, 4, false));
        this.limit = bis.read(this.limit, 5, false);
    }
}
