/*
 * A data record serialized field by field with the Jce stream API, each field bound to a fixed
 * numeric tag from 0 to 27. readFrom marks tags 0 to 18 as required and 19 to 27 as optional. Each
 * int read passes the field's current value as its fallback. writeTo emits every tag in ascending
 * order but skips the optional string fields when they are null. Fields start at 0 or empty
 * strings.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class RightDetailInfo extends PrileLia {

    public int code = 0;
    public String name = "";
    public int level = 0;
    public int flags = 0;

    public String desc = "";

    public String icon = "";
    public String iconSmall = "";
    public String iconLarge = "";

    public String link = "";
    public String linkH5 = "";
    public int entry = 0;

    public int sort = 0;
    public int state = 0;

    public String packageName = "";
    public String versionLow = "";
    public String versionHigh = "";
    public String comment = "";

    public String extraA = "";
    public String extraB = "";
    public String extraC = "";

    public int startTime = 0;
    public int endTime = 0;

    public int platform = 0;

    public int product = 0;

    public String shareUrl = "";
    public String shareTitle = "";
    public String shareDesc = "";
    public String shareIcon = "";

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Tag numbers here must match those in writeTo and in whatever produced the data;
        // renumbering one shifts the field it binds to.
        this.code = jceInputStream.read(code, 0, true);
        this.name = jceInputStream.readString(1, true);
        this.level = jceInputStream.read(level, 2, true);
        this.flags = jceInputStream.read(flags, 3, true);
        this.desc = jceInputStream.readString(4, true);

        this.icon = jceInputStream.readString(5, true);
        this.iconSmall = jceInputStream.readString(6, true);
        this.iconLarge = jceInputStream.readString(7, true);

        this.link = jceInputStream.readString(8, true);
        this.linkH5 = jceInputStream.readString(9, true);
        this.entry = jceInputStream.read(entry, 10, true);

        this.sort = jceInputStream.read(sort, 11, true);
        this.state = jceInputStream.read(state, 12, true);

        this.packageName = jceInputStream.readString(13, true);
        this.versionLow = jceInputStream.readString(14, true);
        this.versionHigh = jceInputStream.readString(15, true);
        this.comment = jceInputStream.readString(16, true);

        this.extraA = jceInputStream.readString(17, true);
        this.extraB = jceInputStream.readString(18, true);
        // From tag 19 on, reads are optional, so a payload lacking these tags still decodes and
        // the int fields keep their current values.
        this.extraC = jceInputStream.readString(19, false);

        this.startTime = jceInputStream.read(startTime, 20, false);
        this.endTime = jceInputStream.read(endTime, 21, false);

        this.platform = jceInputStream.read(platform, 22, false);
        this.product = jceInputStream.read(product, 23, false);

        this.shareUrl = jceInputStream.readString(24, false);
        this.shareTitle = jceInputStream.readString(25, false);
        this.shareDesc = jceInputStream.readString(26, false);
        this.shareIcon = jceInputStream.readString(27, false);

    }

    @Override
    public void writeTo(JceOutputStream jos) {
        // Tags 0 to 18 are written unconditionally, so their string fields must be non-null when
        // writeTo runs.
        jos.write(code, 0);
        jos.write(name, 1);
        jos.write(level, 2);
        jos.write(flags, 3);
        jos.write(desc, 4);

        jos.write(icon, 5);
        jos.write(iconSmall, 6);
        jos.write(iconLarge, 7);

        jos.write(link, 8);
        jos.write(linkH5, 9);
        jos.write(entry, 10);

        jos.write(sort, 11);
        jos.write(state, 12);

        jos.write(packageName, 13);
        jos.write(versionLow, 14);
        jos.write(versionHigh, 15);
        jos.write(comment, 16);

        jos.write(extraA, 17);
        jos.write(extraB, 18);

        // The optional strings are written only when non-null, while the int tags 20 to 23 are
        // always written.
        if (null != extraC) {
            jos.write(extraC, 19);
        }
        jos.write(startTime, 20);
        jos.write(endTime, 21);

        jos.write(platform, 22);
        jos.write(product, 23);

        // A null share string is left out of the output rather than written.
        if (shareUrl != null) {
            jos.write(shareUrl, 24);
        }

        if (shareTitle != null) {
            jos.write(shareTitle, 25);
        }

        if (shareDesc != null) {
            jos.write(shareDesc, 26);
        }

        if (shareIcon != null) {
            jos.write(shareIcon, 27);
        }

    }
}
