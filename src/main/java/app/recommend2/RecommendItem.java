/*
 * Describes one recommended item as a Jce record. readFrom and writeTo bind each of its twelve
 * fields to a fixed tag from 0 to 11, while display, displaySimple and equals walk the same fields
 * in tag order. RecommendItemList carries these items in vecItem, so they are serialized as part
 * of the lists RecommendInfoCache stores. A tag must stay the same in readFrom and writeTo, and
 * changing one breaks reading bytes written earlier. Tags 0 to 3 are read as required, the rest as
 * optional.
 */
package app.recommend2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class RecommendItem extends PrileLia implements Cloneable {
    public int itemType = 0;
    public String itemId = "";
    public Map<String, String> itemContext = null;
    public double rating = 0.0;
    public long dataDistributeRuleId = 0;
    public int algoModId = 0;
    public int sessionId = 0;
    public int categoryId = 0;
    public String itemEventReportContext = "";
    public double price = 0;;
    public double discountPrice = 0;;
    public String itemContentJson = "";
    static int classId = 0;
    /**
     * Type sample handed to stream.read for the map at tag 2. The static block gives it a single
     * String-to-String entry, and the result of that read is assigned to itemContext.
     */
    static Map<String, String> defaultContext = new HashMap<>();

    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }

    public void display(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.display(this.itemType, "itemType");
        displayer.display(this.itemId, "itemId");
        displayer.display(this.itemContext, "itemContext");
        displayer.display(this.rating, "rating");
        displayer.display(this.dataDistributeRuleId, "dataDistributeRuleId");;
        displayer.display(this.algoModId, "algoModId");
        displayer.display(this.sessionId, "sessionId");
        displayer.display(this.categoryId, "categoryId");
        displayer.display(this.itemEventReportContext, "itemEventReportContext");
        displayer.display(this.price, "price");
        displayer.display(this.discountPrice, "discountPrice");
        displayer.display(this.itemContentJson, "itemContentJson");
    }

    /**
     * Passes true after every field except the last, itemContentJson, which gets false; the fields
     * follow the same order as display.
     */
    public void displaySimple(StringBuilder builder, int level) {
        JceDisplayer displayer = new JceDisplayer(builder, level);
        displayer.displaySimple(this.itemType, true);
        displayer.displaySimple(this.itemId, true);
        displayer.displaySimple(this.itemContext, true);
        displayer.displaySimple(this.rating, true);
        displayer.displaySimple(this.dataDistributeRuleId, true);
        displayer.displaySimple(this.algoModId, true);
        displayer.displaySimple(this.sessionId, true);
        displayer.displaySimple(this.categoryId, true);
        displayer.displaySimple(this.itemEventReportContext, true);
        displayer.displaySimple(this.price, true);
        displayer.displaySimple(this.discountPrice, true);
        displayer.displaySimple(this.itemContentJson, false);
    }

    /**
     * Null gives false; otherwise all twelve fields are compared through JceUtil.equals in tag
     * order.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            RecommendItem other = (RecommendItem)obj;
            return JceUtil.equals(this.itemType, other.itemType) && JceUtil.equals(this.itemId, other.itemId) && JceUtil.equals(this.itemContext, other.itemContext) && JceUtil.equals(this.rating, other.rating) && JceUtil.equals(this.dataDistributeRuleId, other.dataDistributeRuleId) && JceUtil.equals(this.algoModId, other.algoModId) && JceUtil.equals(this.sessionId, other.sessionId) && JceUtil.equals(this.categoryId, other.categoryId) && JceUtil.equals(this.itemEventReportContext, other.itemEventReportContext) && JceUtil.equals(this.price, other.price) && JceUtil.equals(this.discountPrice, other.discountPrice) && JceUtil.equals(this.itemContentJson, other.itemContentJson);
        }
    }

    /**
     * Prints a stack trace and returns 0 on every call, so all instances share one hash value
     * whether or not equals holds.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void readFrom(JceInputStream stream) {
        this.itemType = stream.read(this.itemType, 0, true);
        this.itemId = stream.readString(1, true);
        this.itemContext = (Map)stream.read(defaultContext, 2, true);
        this.rating = stream.read(this.rating, 3, true);
        this.dataDistributeRuleId = stream.read(this.dataDistributeRuleId, 4, false);
        this.algoModId = stream.read(this.algoModId, 5, false);
        this.sessionId = stream.read(this.sessionId, 6, false);
        this.categoryId = stream.read(this.categoryId, 7, false);
        this.itemEventReportContext = stream.readString(8, false);
        this.price = stream.read(this.price, 9, false);
        this.discountPrice = stream.read(this.discountPrice, 10, false);
        this.itemContentJson = stream.readString(11, false);
    }

    /**
     * Writes fields in tag order 0 to 11; the numeric fields, itemId and the map are written
     * unconditionally.
     */
    public void writeTo(JceOutputStream stream) {
        stream.write(this.itemType, 0);
        stream.write(this.itemId, 1);
        stream.write(this.itemContext, 2);
        stream.write(this.rating, 3);
        stream.write(this.dataDistributeRuleId, 4);
        stream.write(this.algoModId, 5);
        stream.write(this.sessionId, 6);
        stream.write(this.categoryId, 7);
        // Null strings at tags 8 and 11 are omitted rather than written. Both tags are optional in
        // readFrom, so the record still reads back.
        if (this.itemEventReportContext != null) {
            stream.write(this.itemEventReportContext, 8);
        }

        stream.write(this.price, 9);
        stream.write(this.discountPrice, 10);
        if (this.itemContentJson != null) {
            stream.write(this.itemContentJson, 11);
        }

    }

    static {
        // Runs at class load, before any readFrom can use defaultContext as its sample.
        defaultContext.put("", "");
    }
}
