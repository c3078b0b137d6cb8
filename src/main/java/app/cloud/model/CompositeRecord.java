/*
 * Serializes an AccountInfo2 header plus three optional nested records (ExtraInfo, FileExtra,
 * ItemInfo) under tags 0 to 3. Only the header is mandatory: writeTo emits it with no null check
 * and readFrom fails if tag 0 is absent. Tags 1 to 3 are written only when non-null and are read
 * as optional.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import protocol.AccountInfo2;

public final class CompositeRecord extends PrileLia {
    public AccountInfo2 header = null;
    public ExtraInfo info = null;
    public FileExtra detail = null;
    public ItemInfo extra = null;

    public CompositeRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write((PrileLia) this.header, 0);
        // A null optional field is left off the wire entirely rather than encoded, so the reader
        // simply finds that tag missing.
        if (this.info != null) {
            jceOutputStream.write((PrileLia) this.info, 1);
        }
        if (this.detail != null) {
            jceOutputStream.write((PrileLia) this.detail, 2);
        }
        if (this.extra != null) {
            jceOutputStream.write((PrileLia) this.extra, 3);
        }
    }

    static AccountInfo2 cache_header;
    static ExtraInfo cache_info;
    static FileExtra cache_detail;
    static ItemInfo cache_extra;
    static {
        cache_header = new AccountInfo2();
        cache_info = new ExtraInfo();
        cache_detail = new FileExtra();
        cache_extra = new ItemInfo();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.header = (AccountInfo2) jceInputStream.read(cache_header, 0, true);
        this.info = (ExtraInfo) jceInputStream.read(cache_info, 1, false);
        this.detail = (FileExtra) jceInputStream.read(cache_detail, 2, false);
        this.extra = (ItemInfo) jceInputStream.read(cache_extra, 3, false);
    }
}
