/*
 * A Jce-serialized status record with tags 0 to 13. resultCode, timestamp and message are required
 * on read, and every later field is optional. writeTo always writes the three required fields plus
 * the ints type and count, and writes each optional string only when it is not null.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class VipStatusInfo extends PrileLia {

    public int resultCode = 0;
    public long timestamp = 0;
    public String message = "";

    public String url = "";
    public String extra = "";
    public int type = 0;
    public int count = 0;

    public String icon = "";
    public String title = "";
    public String subtitle = "";

    public String sign = "";

    public String token = "";
    public String nonce = "";
    public String ext = "";

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.resultCode = jceInputStream.read(resultCode, 0, true);
        // timestamp is a long, so this read uses the long overload with the current value as
        // fallback.
        this.timestamp = jceInputStream.read(timestamp, 1, true);
        this.message = jceInputStream.readString(2, true);
        this.url = jceInputStream.readString(3, false);
        this.extra = jceInputStream.readString(4, false);
        // type and count are optional on read but always written by writeTo, since ints cannot be
        // null.
        this.type = jceInputStream.read(type, 5, false);
        this.count = jceInputStream.read(count, 6, false);
        this.icon = jceInputStream.readString(7, false);
        this.title = jceInputStream.readString(8, false);
        this.subtitle = jceInputStream.readString(9, false);
        this.sign = jceInputStream.readString(10, false);
        this.token = jceInputStream.readString(11, false);
        this.nonce = jceInputStream.readString(12, false);
        this.ext = jceInputStream.readString(13, false);
    }

    @Override
    public void writeTo(JceOutputStream jos) {
        jos.write(resultCode, 0);
        jos.write(timestamp, 1);
        jos.write(message, 2);

        // A null optional string is skipped, so that tag is absent from the output and a reader
        // keeps its own value.
        if (null != url) {
            jos.write(url, 3);
        }

        if (null != extra) {
            jos.write(extra, 4);
        }

        jos.write(type, 5);
        jos.write(count, 6);

        if (null != icon) {
            jos.write(icon, 7);
        }

        if (null != title) {
            jos.write(title, 8);
        }

        if (null != subtitle) {
            jos.write(subtitle, 9);
        }

        if (null != sign) {
            jos.write(sign, 10);
        }

        if (null != token) {
            jos.write(token, 11);
        }

        if (null != nonce) {
            jos.write(nonce, 12);
        }

        if (null != ext) {
            jos.write(ext, 13);
        }

    }
}
