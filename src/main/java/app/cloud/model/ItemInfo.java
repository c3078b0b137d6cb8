/*
 * Serializes the main item record under JCE tags 0 to 17, with tag 6 unused: string identifiers
 * and text, three long times, a type, several optional strings, an enabled flag, an optional
 * TripleTextRecord and int flags. writeTo and readFrom follow the same ascending tag sequence.
 * Tags 0 to 7 are required on read and written without null checks. Tags 8 to 17 are optional, and
 * each nullable one is skipped on write when null.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ItemInfo extends PrileLia {

    static int defaultCount;
    /**
     * Prototype used only to decode the extInfo struct at tag 16.
     */
    static TripleTextRecord extTemplate = new TripleTextRecord();

    public String id = "";
    public String title = "";
    public String subtitle = "";
    public String url = "";
    public long createTime = 0L;
    public long updateTime = 0L;
    public long duration = 0L;
    public String cover = "";
    public int type = 0;
    public String author = "";
    public String source = "";
    public String tag = "";
    public boolean enabled = false;
    public String remark = "";
    public String extra = "";
    public TripleTextRecord extInfo = null;
    public int flags = 0;

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(id, 0);
        bos.write(title, 1);
        bos.write(subtitle, 2);
        bos.write(url, 3);
        bos.write(createTime, 4);
        bos.write(updateTime, 5);
        // Tag 6 is skipped both here and in readFrom, so both methods go from tag 5 straight to
        // tag 7 and agree on the gap.
        bos.write(duration, 7);
        // Each null check from here on drops that tag from the stream. readFrom then finds it
        // missing, which is allowed because tags 8 to 17 are optional.
        if (cover != null) {
            bos.write(cover, 8);
        }
        bos.write(type, 9);
        if (author != null) {
            bos.write(author, 10);
        }
        if (source != null) {
            bos.write(source, 11);
        }
        if (tag != null) {
            bos.write(tag, 12);
        }
        bos.write(enabled, 13);
        if (remark != null) {
            bos.write(remark, 14);
        }
        if (extra != null) {
            bos.write(extra, 15);
        }
        if (extInfo != null) {
            bos.write(extInfo, 16);
        }
        bos.write(flags, 17);
    }

    @Override
    public void readFrom(JceInputStream bis) {
        this.id = bis.readString(0, true);
        this.title = bis.readString(1, true);
        this.subtitle = bis.readString(2, true);
        this.url = bis.readString(3, true);
        this.createTime = bis.read(this.createTime, 4, true);
        this.updateTime = bis.read(this.updateTime, 5, true);
        this.duration = bis.read(this.duration, 7, true);
        this.cover = bis.readString(8, false);
        this.type = bis.read(this.type, 9, false);
        this.author = bis.readString(10, false);
        this.source = bis.readString(11, false);
        this.tag = bis.readString(12, false);
        this.enabled = bis.read(this.enabled, 13, false);
        this.remark = bis.readString(14, false);
        this.extra = bis.readString(15, false);
        this.extInfo = (TripleTextRecord)(bis.read(extTemplate, 16, false));
        // flags is the last tag; when it is absent it keeps its current value, 0 on a new object.
        this.flags = bis.read(this.flags, 17, false);
    }
}
