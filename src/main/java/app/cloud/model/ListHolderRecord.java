/*
 * Serializes a header, a LoginInfo, an optional list of ItemInfo and an optional FileExtra under
 * tags 0 to 3. header and info are required and written without a null check. The list and detail
 * are omitted when null and read as optional.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

import protocol.AccountInfo2;

public final class ListHolderRecord extends PrileLia {
    public AccountInfo2 header = null;
    public LoginInfo info = null;
    public ArrayList<ItemInfo> items = null;
    public FileExtra detail = null;

    public ListHolderRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write((PrileLia) this.header, 0);
        jceOutputStream.write((PrileLia) this.info, 1);
        // Skipping a null list leaves tag 2 off the wire, while an empty non-null list is still
        // written.
        if (this.items != null) {
            jceOutputStream.write(this.items, 2);
        }
        if (this.detail != null) {
            jceOutputStream.write((PrileLia) this.detail, 3);
        }
    }

    static AccountInfo2 cache_header;
    static LoginInfo cache_info;
    static ArrayList<ItemInfo> cache_items;
    static FileExtra cache_detail;
    static {
        cache_header = new AccountInfo2();
        cache_info = new LoginInfo();
        // The one ItemInfo in the cached list is a template telling the reader the element type
        // for the tag 2 list, not data.
        cache_items = new ArrayList<>();
        ItemInfo itemInfo = new ItemInfo();
        cache_items.add(itemInfo);
        cache_detail = new FileExtra();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.header = (AccountInfo2) jceInputStream.read(cache_header, 0, true);
        this.info = (LoginInfo) jceInputStream.read(cache_info, 1, true);
        this.items = (ArrayList<ItemInfo>) jceInputStream.read(cache_items, 2, false);
        this.detail = (FileExtra) jceInputStream.read(cache_detail, 3, false);
    }
}
