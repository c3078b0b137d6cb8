/*
 * Serializes a header, a name, three integers, an optional nested TextPairRecord and an optional
 * note under tags 0 to 6. Tags 0 to 4 are required in both directions. Tags 5 and 6 are skipped on
 * write when null and read as optional, so input without them still decodes.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import protocol.AccountInfo2;

public final class DetailRecord extends PrileLia {
    public AccountInfo2 header = null;
    public String name = "";
    public int x = 0;
    public int y = 0;
    public int z = 0;
    public TextPairRecord detail = null;
    public String note = "";

    public DetailRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write((PrileLia) this.header, 0);
        jceOutputStream.write(this.name, 1);
        jceOutputStream.write(this.x, 2);
        jceOutputStream.write(this.y, 3);
        jceOutputStream.write(this.z, 4);
        // detail and note are the only fields with a null guard, matching the optional reads of
        // tags 5 and 6.
        if (this.detail != null) {
            jceOutputStream.write((PrileLia) this.detail, 5);
        }
        if (this.note != null) {
            jceOutputStream.write(this.note, 6);
        }
    }

    static AccountInfo2 cache_header;
    static int cache_x = 0;
    static int cache_y = 0;
    static int cache_z = 0;
    static TextPairRecord cache_detail;
    static {
        cache_header = new AccountInfo2();
        cache_detail = new TextPairRecord();
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.header = (AccountInfo2) jceInputStream.read(cache_header, 0, true);
        this.name = jceInputStream.readString(1, true);
        // Each int read passes the field's current value as the default, but because these tags
        // are required a missing value fails the read instead of falling back.
        this.x = jceInputStream.read(this.x, 2, true);
        this.y = jceInputStream.read(this.y, 3, true);
        this.z = jceInputStream.read(this.z, 4, true);
        this.detail = (TextPairRecord) jceInputStream.read(cache_detail, 5, false);
        this.note = jceInputStream.readString(6, false);
    }
}
