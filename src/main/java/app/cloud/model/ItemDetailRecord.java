/*
 * Serializes a header, two ints, optional text and an optional nested ReportDetail under tags 0 to
 * 4. The header and both ints are mandatory in both directions. text and detail are written only
 * when non-null and read as optional.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import protocol.AccountInfo2;

public final class ItemDetailRecord extends PrileLia {
    public AccountInfo2 header = null;
    public int first = 0;
    public int second = 0;
    public String text = "";
    public ReportDetail detail = null;

    public ItemDetailRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write((PrileLia) this.header, 0);
        jceOutputStream.write(this.first, 1);
        jceOutputStream.write(this.second, 2);
        if (this.text != null) {
            jceOutputStream.write(this.text, 3);
        }
        if (this.detail != null) {
            jceOutputStream.write((PrileLia) this.detail, 4);
        }
    }

    static AccountInfo2 cache_header;
    static int cache_first = 0;
    static int cache_second = 0;
    static ReportDetail cache_detail;
    static {
        cache_header = new AccountInfo2();
        cache_detail = new ReportDetail();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.header = (AccountInfo2) jceInputStream.read(cache_header, 0, true);
        this.first = jceInputStream.read(this.first, 1, true);
        this.second = jceInputStream.read(this.second, 2, true);
        // Reading tag 3 as optional pairs with the null check in writeTo, so a record whose text
        // was omitted still decodes.
        this.text = jceInputStream.readString(3, false);
        this.detail = (ReportDetail) jceInputStream.read(cache_detail, 4, false);
    }
}
