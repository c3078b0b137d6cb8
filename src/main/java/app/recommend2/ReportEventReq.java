/*
 * Wraps one optional list of EventReportReq entries at tag 0. writeTo omits the tag when the list
 * is null, and readFrom reads it as optional, so a request with no list set still serializes.
 * equals compares the lists by value through JceUtil.
 */
package app.recommend2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ReportEventReq extends PrileLia implements Cloneable {

    /**
     * One-element sample list passed to the tag 0 read in readFrom.
     */
    static ArrayList<EventReportReq> defaultEntries;

    static {
        defaultEntries = new ArrayList<EventReportReq>();
        EventReportReq eventReportReq = new EventReportReq();
        defaultEntries.add(eventReportReq);
    }

    public ArrayList<EventReportReq> entries;

    /**
     * entries starts null, so nothing is written until a caller assigns a list.
     */
    public ReportEventReq() {
        entries = null;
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
        // The display label vecReportEventReqEntry differs from the field name entries.
        _jd.display(this.entries, "vecReportEventReqEntry");
    }

    public void displaySimple(StringBuilder sb, int iLevel) {
        JceDisplayer _jd = new JceDisplayer(sb, iLevel);
        _jd.displaySimple(this.entries, false);
    }

    public boolean equals(Object o) {
        if (o == null)
            return false;
        ReportEventReq reportEventReq = (ReportEventReq) o;
        return JceUtil.equals(this.entries, reportEventReq.entries);
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public void readFrom(JceInputStream _is) {
        // Tag 0 is read as optional (false flag), matching writeTo, which can leave it out.
        this.entries = (ArrayList) _is.read(defaultEntries, 0, false);
    }

    public void writeTo(JceOutputStream _os) {
        if (this.entries != null) {
            _os.write(this.entries, 0);
        }
    }
}
