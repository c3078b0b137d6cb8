/*
 * Holds four ints that are serialized under tags 0 to 3 and ordered field by field. writeTo leaves
 * out zero fields. readFrom reads each tag as not required and passes the field's current value to
 * is.read. RootStruct nests this type at tag 10.
 */
package app.jce4;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

public final class QuadKey extends PrileLia implements Comparable {
    public int primary = 0;
    public int secondary = 0;
    public int tertiary = 0;
    public int quaternary = 0;

    public QuadKey() {
    }

    @Override
    public int compareTo(Object obj) {
        // The cast means passing anything other than a QuadKey throws ClassCastException.
        return this.compareWith((QuadKey) obj);
    }

    /**
     * All four comparisons are computed, then the first non-zero one is returned in the order
     * primary, secondary, tertiary, quaternary. For example, (1,5,0,0) against (1,2,9,9) returns
     * the result of comparing 5 with 2, and the later fields have no effect. A null other throws
     * NullPointerException.
     */
    public int compareWith(QuadKey other) {
        int[] diffs = new int[]{
            JceUtil.compareTo(primary, other.primary),
            JceUtil.compareTo(secondary, other.secondary),
            JceUtil.compareTo(tertiary, other.tertiary),
            JceUtil.compareTo(quaternary, other.quaternary)
        };
        for (int i = 0; i < diffs.length; i++) {
            if (diffs[i] != 0) {
                return diffs[i];
            }
        }
        return 0;
    }

    @Override
    public PrileLia newInit() {
        return new QuadKey();
    }

    @Override
    public void writeTo(JceOutputStream os) {
        // Zero is never written, so on the wire a zero field looks the same as an absent tag.
        if (primary != 0) {
            os.write(primary, 0);
        }
        if (secondary != 0) {
            os.write(secondary, 1);
        }
        if (tertiary != 0) {
            os.write(tertiary, 2);
        }
        if (quaternary != 0) {
            os.write(quaternary, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        primary = is.read(primary, 0, false);
        secondary = is.read(secondary, 1, false);
        tertiary = is.read(tertiary, 2, false);
        quaternary = is.read(quaternary, 3, false);
    }
}
