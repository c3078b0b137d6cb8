/*
 * A JCE structure holding a list of RecommendContext entries as its only field, at tag 0. The
 * static one-element list is the read template from which the stream learns the element type, and
 * readFrom marks the tag as required.
 */
package app.recommend2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class CidInfoList extends PrileLia implements Cloneable {
    /**
     * Serves only as the template that readFrom passes to the input stream; it is filled once in
     * the static block below.
     */
    static ArrayList<RecommendContext> defaultCidList = new ArrayList();
    public ArrayList<RecommendContext> cidInfos = null;

    static {
        defaultCidList.add(new RecommendContext());
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return (CidInfoList) o;
    }

    @Override
    public void display(StringBuilder stringBuilder, int amount) {
        new JceDisplayer(stringBuilder, amount).display(this.cidInfos, "vecCidInfo");
    }

    @Override
    public void displaySimple(StringBuilder stringBuilder, int amount) {
        new JceDisplayer(stringBuilder, amount).displaySimple(this.cidInfos, false);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        // The argument is cast without a type check, so an object of another class throws
        // ClassCastException instead of returning false.
        return JceUtil.equals(this.cidInfos, ((CidInfoList) object).cidInfos);
    }

    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            // Every call prints a stack trace and returns 0, so all instances share one hash code.
            return 0;
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // The true argument marks tag 0 as required, unlike the optional fields of the other
        // structures here.
        this.cidInfos = (ArrayList) jceInputStream.read(defaultCidList, 0, true);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // Writes under the same tag 0 that readFrom expects.
        jceOutputStream.write(this.cidInfos, 0);
    }
}
