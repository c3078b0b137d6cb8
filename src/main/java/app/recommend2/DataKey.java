/*
 * Holds a two-int key, type then id, and serializes it as tags 0 and 1. It orders, compares and
 * hashes by both fields, so equal keys work as map keys in the environment-feature maps that
 * RecommendContext and RecommendManager build.
 */
package app.recommend2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.Arrays;

public final class DataKey extends PrileLia implements Cloneable, Comparable {

    static int defaultType;

    static {
        defaultType = 0;
    }

    public int dataType;
    public int dataId;

    public DataKey() {
        dataType = 0;
        dataId = 0;
    }

    /**
     * Orders by dataType first and looks at dataId only on a tie; e.g. (1001, 5) sorts before
     * (1002, 0) but after (1001, 3).
     */
    public int compareKey(DataKey dataKey) {
        int[] arrayOfInt = {JceUtil.compareTo(this.dataType, dataKey.dataType), JceUtil.compareTo(this.dataId, dataKey.dataId)};
        if (arrayOfInt[0] != 0)
            return arrayOfInt[0];
        if (arrayOfInt[1] != 0)
            return arrayOfInt[1];
        return 0;
    }

    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }

    /**
     * The cast means comparing with anything but a DataKey throws ClassCastException.
     */
    public int compareTo(Object o) {
        DataKey dataKey = (DataKey) o;
        return compareKey(dataKey);
    }

    public void display(StringBuilder sb, int iLevel) {
        JceDisplayer _jd = new JceDisplayer(sb, iLevel);
        _jd.display(this.dataType, "dataType");
        _jd.display(this.dataId, "dataId");
    }

    public void displaySimple(StringBuilder sb, int iLevel) {
        JceDisplayer _jd = new JceDisplayer(sb, iLevel);
        _jd.displaySimple(this.dataType, true);
        _jd.displaySimple(this.dataId, false);
    }

    /**
     * Two keys are equal only when both dataType and dataId match.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        DataKey dataKey = (DataKey) o;
        return JceUtil.equals(this.dataType, dataKey.dataType) && JceUtil.equals(this.dataId, dataKey.dataId);
    }

    /**
     * Hashes the same two fields, in the same order that equals checks them, so keys that are
     * equal by value land in the same bucket.
     */
    public int hashCode() {
        return Arrays.hashCode(new int[]{JceUtil.hashCode(this.dataType), JceUtil.hashCode(this.dataId)});
    }

    /**
     * The tag numbers must match writeTo (0 for dataType, 1 for dataId), and the false flag marks
     * both as not required.
     */
    public void readFrom(JceInputStream _is) {
        this.dataType = _is.read(this.dataType, 0, false);
        this.dataId = _is.read(this.dataId, 1, false);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.dataType, 0);
        _os.write(this.dataId, 1);
    }
}
