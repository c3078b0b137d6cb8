/*
 * Serializes an ItemInfo with rank, level, kind, an optional label, a count and two floats under
 * JCE tags 0 to 7. The item and the ints at tags 1 to 3 are required on read, and the rest are
 * optional. readFrom swallows exceptions from the float reads, so the earlier fields survive a bad
 * tail.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ItemDetail extends PrileLia {

    static ItemInfo itemTemplate = new ItemInfo();
    static int defaultWidth = 0;
    static int defaultHeight = 0;
    static int defaultX = 0;
    static int defaultY = 0;

    public ItemInfo item = null;
    public int rank = 0;
    public int level = 0;
    public int kind = 0;
    public String label = "";
    public int count = 0;
    public float scale = 0F;
    public float ratio = 0F;

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(item, 0);
        bos.write(rank, 1);
        bos.write(level, 2);
        bos.write(kind, 3);
        // A null label omits tag 4; readString with required false accepts the missing tag on the
        // way back.
        if (label != null) {
            bos.write(label, 4);
        }
        bos.write(count, 5);
        bos.write(scale, 6);
        bos.write(ratio, 7);
    }

    @Override
    public void readFrom(JceInputStream bis) {
        this.item = (ItemInfo)(bis.read(itemTemplate, 0, true));
        this.rank = bis.read(this.rank, 1, true);
        this.level = bis.read(this.level, 2, true);
        this.kind = bis.read(this.kind, 3, true);
        this.label = bis.readString(4, false);
        this.count = bis.read(this.count, 5, false);
        // errors while reading the float fields 6 and 7 are ignored
        try {
			// If reading scale throws, ratio is never attempted, so both keep whatever values they
			// held before readFrom ran.
			this.scale = bis.read(this.scale, 6, false);
			this.ratio = bis.read(this.ratio, 7, false);
		} catch (Exception e) {}
    }
}
