/*
 * Serializes an AccountInfo2 header, a list of ItemInfo, an offset, an optional list of PageInfo,
 * an optional FileExtra and a limit under JCE tags 0 to 5. Header and items are required on read,
 * and everything else is optional. Offset and limit are always written, while pages and context
 * are skipped when null. The static block puts one element in each list template so the reader
 * knows what to build for entries at tags 1 and 3.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class PagedBatch extends PrileLia {

    static protocol.AccountInfo2 headerTemplate = new protocol.AccountInfo2();
    static ArrayList<ItemInfo> itemTemplates = new ArrayList<ItemInfo>();
    static int defaultOffset;
    static ArrayList<PageInfo> pageTemplates;
    static FileExtra contextTemplate;
    static int defaultLimit;
    static {
        ItemInfo obj0 = new ItemInfo();
        itemTemplates.add(obj0);
        defaultOffset = 0;
        pageTemplates = new ArrayList<PageInfo>();
        PageInfo obj2 = new PageInfo();
        pageTemplates.add(obj2);
        contextTemplate = new FileExtra();
        defaultLimit = 0;
    }

    public protocol.AccountInfo2 header = null;
    public ArrayList<ItemInfo> items = null;
    public int offset = 0;
    public ArrayList<PageInfo> pages = null;
    public FileExtra context = null;
    public int limit = 0;

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(header, 0);
        bos.write(items, 1);
        bos.write(offset, 2);
        if (pages != null) {
            bos.write(pages, 3);
        }
        if (context != null) {
            bos.write(context, 4);
        }
        bos.write(limit, 5);
    }

    @Override
    public void readFrom(JceInputStream bis) {
        this.header = (protocol.AccountInfo2)(bis.read(headerTemplate, 0, true));
        this.items = (ArrayList<ItemInfo>)(bis.read(itemTemplates, 1, true));
        // Missing offset or limit tags leave those fields at their current values, 0 on a new
        // object.
        this.offset = bis.read(this.offset, 2, false);
        this.pages = (ArrayList<PageInfo>)(bis.read(pageTemplates, 3, false));
        this.context = (FileExtra)(bis.read(contextTemplate, 4, false));
        this.limit = bis.read(this.limit, 5, false);
    }
}
