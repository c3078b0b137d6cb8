/*
 * Carries a return code and a list of item lists as tags 0 and 1; both are written every time and
 * both are read as required. RecommendManager passes an empty instance when registering for push
 * command 16902 and another when sending pulls. Its push handler and pull callback then walk
 * itemList to build results. newInit delegates to createInstance, so each call hands back a fresh
 * empty response.
 */
package app.recommend2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class RecommendResponse extends PrileLia implements Cloneable {

    static int defaultRetCode;

    /**
     * Single-element sample list passed to the tag 1 read in readFrom.
     */
    static ArrayList<RecommendItemList> defaultItems;

    static {
        defaultRetCode = 0;

        defaultItems = new ArrayList<RecommendItemList>();
        RecommendItemList item = new RecommendItemList();
        defaultItems.add(item);
    }

    public int retCode;
    public ArrayList<RecommendItemList> itemList;

    public RecommendResponse() {
        retCode = 0;
        itemList = null;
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

    public void display(StringBuilder sb, int iLevel) {
        JceDisplayer _jd = new JceDisplayer(sb, iLevel);
        _jd.display(this.retCode, "retCode");
        // The display label vecItemList differs from the field name itemList.
        _jd.display(this.itemList, "vecItemList");
    }

    public void displaySimple(StringBuilder sb, int iLevel) {
        JceDisplayer _jd = new JceDisplayer(sb, iLevel);
        _jd.displaySimple(this.retCode, true);
        _jd.displaySimple(this.itemList, false);
    }

    public boolean equals(Object o) {
        if (o == null)
            return false;
        RecommendResponse recommendResponse = (RecommendResponse) o;
        return JceUtil.equals(this.retCode, recommendResponse.retCode) && JceUtil.equals(this.itemList, recommendResponse.itemList);
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns a new empty response rather than a copy of this one.
     */
    public PrileLia newInit() {
        return createInstance();
    }

    public void readFrom(JceInputStream _is) {
        this.retCode = _is.read(this.retCode, 0, true);
        // Unlike the maps in RecommendContext, the item list is read with the required flag set to
        // true, like retCode.
        this.itemList = (ArrayList) _is.read(defaultItems, 1, true);
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.retCode, 0);
        _os.write(this.itemList, 1);
    }

    public RecommendResponse createInstance() {
        return new RecommendResponse();
    }
}
