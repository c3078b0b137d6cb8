package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import protocol.AccountInfo2;

/**
 * Serializes a header and a mix of nested records and scalars under tags 0 to 7. Only tags 0 and 1
 * (header and left) are required on read. active, count and level are written on every call yet
 * read as optional. The nested right, extra and detail records are written only when non-null.
 */
public final class LargeRecord extends PrileLia {
    public AccountInfo2 header = null;
    public ItemInfo left = null;
    /**
     * Defaults to true. Because readFrom passes the current value as its fallback, a fresh
     * instance decoded from input lacking tag 2 keeps active true.
     */
    public boolean active = true;
    public ItemInfo right = null;
    public int count = 0;
    public TextIntRecord extra = null;
    public FileExtra detail = null;
    public int level = 0;

    public LargeRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write((PrileLia) this.header, 0);
        // left has no null guard, matching its required read at tag 1.
        jceOutputStream.write((PrileLia) this.left, 1);
        jceOutputStream.write(this.active, 2);
        if (this.right != null) {
            jceOutputStream.write((PrileLia) this.right, 3);
        }
        jceOutputStream.write(this.count, 4);
        if (this.extra != null) {
            jceOutputStream.write((PrileLia) this.extra, 5);
        }
        if (this.detail != null) {
            jceOutputStream.write((PrileLia) this.detail, 6);
        }
        jceOutputStream.write(this.level, 7);
    }

    static AccountInfo2 cache_header;
    static ItemInfo cache_left;
    static ItemInfo cache_right;
    static int cache_count = 0;
    static TextIntRecord cache_extra;
    static FileExtra cache_detail;
    static int cache_level = 0;
    static {
        cache_header = new AccountInfo2();
        cache_left = new ItemInfo();
        cache_right = new ItemInfo();
        cache_extra = new TextIntRecord();
        cache_detail = new FileExtra();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.header = (AccountInfo2) jceInputStream.read(cache_header, 0, true);
        this.left = (ItemInfo) jceInputStream.read(cache_left, 1, true);
        // Optional scalar reads keep the field's existing value when the tag is absent: with count
        // at 0 and no tag 4, count stays 0.
        this.active = jceInputStream.read(this.active, 2, false);
        this.right = (ItemInfo) jceInputStream.read(cache_right, 3, false);
        this.count = jceInputStream.read(this.count, 4, false);
        this.extra = (TextIntRecord) jceInputStream.read(cache_extra, 5, false);
        this.detail = (FileExtra) jceInputStream.read(cache_detail, 6, false);
        this.level = jceInputStream.read(this.level, 7, false);
    }
}
