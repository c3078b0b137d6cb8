/*
 * Serializes a request made of an AccountInfo2 header, a list of ItemInfo records, an optional
 * FileExtra and a count under JCE tags 0 to 3. writeTo and readFrom walk the tags in the same
 * ascending order. Header and items are required on read, while context and count may be absent.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class BatchRequest extends PrileLia {

    static protocol.AccountInfo2 headerTemplate = new protocol.AccountInfo2();
    /**
     * One-element list whose ItemInfo is the prototype the reader copies for each entry it decodes
     * at tag 1.
     */
    static ArrayList<ItemInfo> itemTemplates = new ArrayList<ItemInfo>();
    static FileExtra contextTemplate;
    static int defaultCount;
    static {
        ItemInfo obj0 = new ItemInfo();
        itemTemplates.add(obj0);
        contextTemplate = new FileExtra();
        defaultCount = 0;
    }

    public protocol.AccountInfo2 header = null;
    public ArrayList<ItemInfo> items = null;
    public FileExtra context = null;
    public int count = 0;

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(header, 0);
        bos.write(items, 1);
        // A null context leaves tag 2 out of the stream, which readFrom accepts because that tag
        // is optional.
        if (context != null) {
            bos.write(context, 2);
        }
        bos.write(count, 3);
    }

    @Override
    public void readFrom(JceInputStream bis) {
        this.header = (protocol.AccountInfo2)(bis.read(headerTemplate, 0, true));
        this.items = (ArrayList<ItemInfo>)(bis.read(itemTemplates, 1, true));
        this.context = (FileExtra)(bis.read(contextTemplate, 2, false));
        // Passing the current count as the default means a missing tag 3 leaves count unchanged,
        // which is 0 on a new object.
        this.count = bis.read(this.count, 3, false);
    }
}
