/*
 * Serializes an AccountInfo2 header, a required name, an optional ItemInfo list and an optional
 * FileExtra under JCE tags 0 to 3. Header and name are always written and required on read; the
 * list and context are skipped on write when null. The static one-element list supplies the
 * ItemInfo prototype for each list entry at tag 2.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class NamedBatch extends PrileLia {

    static protocol.AccountInfo2 headerTemplate = new protocol.AccountInfo2();
    static ArrayList<ItemInfo> itemTemplates = new ArrayList<ItemInfo>();
    static FileExtra contextTemplate;
    static {
        ItemInfo obj0 = new ItemInfo();
        itemTemplates.add(obj0);
        contextTemplate = new FileExtra();
    }

    public protocol.AccountInfo2 header = null;
    public String name = "";
    public ArrayList<ItemInfo> items = null;
    public FileExtra context = null;

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(header, 0);
        // name is written without a null check, unlike the optional fields that follow.
        bos.write(name, 1);
        if (items != null) {
            bos.write(items, 2);
        }
        if (context != null) {
            bos.write(context, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream bis) {
        this.header = (protocol.AccountInfo2)(bis.read(headerTemplate, 0, true));
        this.name = bis.readString(1, true);
        this.items = (ArrayList<ItemInfo>)(bis.read(itemTemplates, 2, false));
        this.context = (FileExtra)(bis.read(contextTemplate, 3, false));
    }
}
