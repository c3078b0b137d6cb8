/*
 * Holds one record of nineteen tagged fields, mostly text plus a boolean flag and an integer
 * count, and converts it to and from the JCE tagged binary format. readFrom and writeTo pair each
 * field with a fixed tag from 0 to 18, so both methods and any peer that encodes this record must
 * keep the same numbering. Every tag is read as optional, and writeTo leaves out null strings and
 * a zero count, so a record can travel with only the fields that carry a value.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ConfigInfo extends PrileLia {
    public String name;
    public String desc;
    public String icon;
    public String url;
    public String label;
    public String tag;
    public String color;
    public String badge;
    public String extra;
    public boolean enabled;
    public String btnText;
    public String btnUrl;
    public String footer;
    public String footerUrl;
    public String notice;
    public String noticeUrl;
    public int count;
    public String reserve1;
    public String reserve2;

    /**
     * Strings start empty rather than null, so a fresh instance writes every string tag; enabled
     * starts true and count starts 0.
     */
    public ConfigInfo() {
        this.name = "";
        this.desc = "";
        this.icon = "";
        this.url = "";
        this.label = "";
        this.tag = "";
        this.color = "";
        this.badge = "";
        this.extra = "";
        this.enabled = true;
        this.btnText = "";
        this.btnUrl = "";
        this.footer = "";
        this.footerUrl = "";
        this.notice = "";
        this.noticeUrl = "";
        this.count = 0;
        this.reserve1 = "";
        this.reserve2 = "";
    }

    /**
     * Returns a new default instance, so code holding only the base type can create another record
     * of this kind.
     */
    public PrileLia newInit() {
        return new ConfigInfo();
    }

    /**
     * Reads tags in the same ascending order writeTo uses; the false argument marks each tag as
     * not required, so a missing tag does not fail the read.
     */
    public void readFrom(JceInputStream jceInputStream) {
        this.name = jceInputStream.readString(0, false);
        this.desc = jceInputStream.readString(1, false);
        this.icon = jceInputStream.readString(2, false);
        this.url = jceInputStream.readString(3, false);
        this.label = jceInputStream.readString(4, false);
        this.tag = jceInputStream.readString(5, false);
        this.color = jceInputStream.readString(6, false);
        this.badge = jceInputStream.readString(7, false);
        this.extra = jceInputStream.readString(8, false);
        // The current value is passed as the fallback, so if tag 9 is absent enabled keeps what it
        // had, true on a fresh instance.
        this.enabled = jceInputStream.read(this.enabled, 9, false);
        this.btnText = jceInputStream.readString(10, false);
        this.btnUrl = jceInputStream.readString(11, false);
        this.footer = jceInputStream.readString(12, false);
        this.footerUrl = jceInputStream.readString(13, false);
        this.notice = jceInputStream.readString(14, false);
        this.noticeUrl = jceInputStream.readString(15, false);
        // Same fallback rule for tag 16: a writer whose count was 0 omits the tag, and a fresh
        // reader keeps its own 0.
        this.count = jceInputStream.read(this.count, 16, false);
        this.reserve1 = jceInputStream.readString(17, false);
        this.reserve2 = jceInputStream.readString(18, false);
    }

    /**
     * Setting a string field to null removes its tag from the output instead of sending an empty
     * string.
     */
    public void writeTo(JceOutputStream jceOutputStream) {
        String str = this.name;
        if (str != null) {
            jceOutputStream.write(str, 0);
        }
        str = this.desc;
        if (str != null) {
            jceOutputStream.write(str, 1);
        }
        str = this.icon;
        if (str != null) {
            jceOutputStream.write(str, 2);
        }
        str = this.url;
        if (str != null) {
            jceOutputStream.write(str, 3);
        }
        str = this.label;
        if (str != null) {
            jceOutputStream.write(str, 4);
        }
        str = this.tag;
        if (str != null) {
            jceOutputStream.write(str, 5);
        }
        str = this.color;
        if (str != null) {
            jceOutputStream.write(str, 6);
        }
        str = this.badge;
        if (str != null) {
            jceOutputStream.write(str, 7);
        }
        str = this.extra;
        if (str != null) {
            jceOutputStream.write(str, 8);
        }
        // The boolean has no skip condition, so tag 9 is always present, even when enabled is
        // false.
        jceOutputStream.write(this.enabled, 9);
        str = this.btnText;
        if (str != null) {
            jceOutputStream.write(str, 10);
        }
        str = this.btnUrl;
        if (str != null) {
            jceOutputStream.write(str, 11);
        }
        str = this.footer;
        if (str != null) {
            jceOutputStream.write(str, 12);
        }
        str = this.footerUrl;
        if (str != null) {
            jceOutputStream.write(str, 13);
        }
        str = this.notice;
        if (str != null) {
            jceOutputStream.write(str, 14);
        }
        str = this.noticeUrl;
        if (str != null) {
            jceOutputStream.write(str, 15);
        }
        int i = this.count;
        if (i != 0) {
            jceOutputStream.write(i, 16);
        }
        str = this.reserve1;
        if (str != null) {
            jceOutputStream.write(str, 17);
        }
        str = this.reserve2;
        if (str != null) {
            jceOutputStream.write(str, 18);
        }
    }
}
