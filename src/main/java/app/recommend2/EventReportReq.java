/*
 * A JCE structure for one event report. It carries the data-distribution rule and event type it
 * concerns, an event count and return code, request and item context, category, item type and id,
 * and a map of environment features keyed by DataKey. writeTo and readFrom use tags 0 through 9 in
 * the same order, and every tag is optional on read. The display methods print the fields in that
 * same tag order. The static maps act as read templates that give the stream the key and value
 * types of the two map fields.
 */
package app.recommend2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

public final class EventReportReq extends PrileLia implements Cloneable {
    static int defaultInt = 0;
    /**
     * The two template maps are passed to readFrom for tags 9 and 4. Each holds one sample entry,
     * added in the static block.
     */
    static Map<DataKey, String> defaultCidMap = new HashMap();
    static Map<String, String> defaultStrMap = new HashMap();
    static int reservedFlagA = 0;
    static int reservedFlagB = 0;
    /**
     * The serialized tags are: dataDistributeRuleId 0, eventType 1, eventCnt 2, retCode 3,
     * reqContext 4, itemEventReportContext 5, categoryId 6, itemType 7, itemId 8 and
     * envFeatureContainer 9. Declaration order differs from tag order.
     */
    public int categoryId = 0;
    public int eventCnt = 0;
    public Map<DataKey, String> envFeatureContainer = null;
    public long dataDistributeRuleId = 0;
    public int eventType = 0;
    public int itemType = 0;
    /**
     * The string fields start empty while the maps start null, so a fresh instance writes tags 5
     * and 8 but leaves out tags 4 and 9.
     */
    public String itemEventReportContext = "";
    public String itemId = "";
    public Map<String, String> reqContext = null;
    public int retCode = 0;

    static {
        // These are the only contents of the templates; they serve readFrom as type examples.
        defaultStrMap.put("", "");
        defaultCidMap.put(new DataKey(), "");
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return (EventReportReq) o;
    }

    @Override
    public void display(StringBuilder stringBuilder, int amount) {
        JceDisplayer jceDisplayer = new JceDisplayer(stringBuilder, amount);
        jceDisplayer.display(this.dataDistributeRuleId, "dataDistributeRuleId");
        jceDisplayer.display(this.eventType, "eventType");
        jceDisplayer.display(this.eventCnt, "eventCnt");
        jceDisplayer.display(this.retCode, "retCode");
        jceDisplayer.display(this.reqContext, "reqContext");
        jceDisplayer.display(this.itemEventReportContext, "itemEventReportContext");
        jceDisplayer.display(this.categoryId, "categoryId");
        jceDisplayer.display(this.itemType, "itemType");
        jceDisplayer.display(this.itemId, "itemId");
        jceDisplayer.display(this.envFeatureContainer, "envFeatureContainer");
    }

    @Override
    public void displaySimple(StringBuilder stringBuilder, int amount) {
        JceDisplayer jceDisplayer = new JceDisplayer(stringBuilder, amount);
        // Every field passes true except envFeatureContainer, the last one, which passes false, as
        // the single-field structures do.
        jceDisplayer.displaySimple(this.dataDistributeRuleId, true);
        jceDisplayer.displaySimple(this.eventType, true);
        jceDisplayer.displaySimple(this.eventCnt, true);
        jceDisplayer.displaySimple(this.retCode, true);
        jceDisplayer.displaySimple(this.reqContext, true);
        jceDisplayer.displaySimple(this.itemEventReportContext, true);
        jceDisplayer.displaySimple(this.categoryId, true);
        jceDisplayer.displaySimple(this.itemType, true);
        jceDisplayer.displaySimple(this.itemId, true);
        jceDisplayer.displaySimple(this.envFeatureContainer, false);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        EventReportReq o = (EventReportReq) object;
        // All ten fields are compared in tag order. An argument of another class throws
        // ClassCastException at the cast above.
        return JceUtil.equals(this.dataDistributeRuleId, o.dataDistributeRuleId) && JceUtil.equals(this.eventType, o.eventType) && JceUtil.equals(this.eventCnt, o.eventCnt) && JceUtil.equals(this.retCode, o.retCode) && JceUtil.equals(this.reqContext, o.reqContext) && JceUtil.equals(this.itemEventReportContext, o.itemEventReportContext) && JceUtil.equals(this.categoryId, o.categoryId) && JceUtil.equals(this.itemType, o.itemType) && JceUtil.equals(this.itemId, o.itemId) && JceUtil.equals(this.envFeatureContainer, o.envFeatureContainer);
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
        // Numeric reads pass the field's current value as the default argument, and every tag is
        // read with required set to false.
        this.dataDistributeRuleId = jceInputStream.read(this.dataDistributeRuleId, 0, false);
        this.eventType = jceInputStream.read(this.eventType, 1, false);
        this.eventCnt = jceInputStream.read(this.eventCnt, 2, false);
        this.retCode = jceInputStream.read(this.retCode, 3, false);
        this.reqContext = (Map) jceInputStream.read(defaultStrMap, 4, false);
        // The two strings use readString, which takes no default argument, unlike the other
        // fields.
        this.itemEventReportContext = jceInputStream.readString(5, false);
        this.categoryId = jceInputStream.read(this.categoryId, 6, false);
        this.itemType = jceInputStream.read(this.itemType, 7, false);
        this.itemId = jceInputStream.readString(8, false);
        this.envFeatureContainer = (Map) jceInputStream.read(defaultCidMap, 9, false);
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // Numeric fields are always written. The reference fields at tags 4, 5, 8 and 9 are
        // skipped when null, so they are simply absent from the output.
        jceOutputStream.write(this.dataDistributeRuleId, 0);
        jceOutputStream.write(this.eventType, 1);
        jceOutputStream.write(this.eventCnt, 2);
        jceOutputStream.write(this.retCode, 3);
        if (this.reqContext != null) {
            jceOutputStream.write(this.reqContext, 4);
        }
        if (this.itemEventReportContext != null) {
            jceOutputStream.write(this.itemEventReportContext, 5);
        }
        jceOutputStream.write(this.categoryId, 6);
        jceOutputStream.write(this.itemType, 7);
        if (this.itemId != null) {
            jceOutputStream.write(this.itemId, 8);
        }
        if (this.envFeatureContainer != null) {
            jceOutputStream.write(this.envFeatureContainer, 9);
        }
    }
}
