/*
 * Holds an optional list of ReportResult entries at tag 0, with the same null-skipping write and
 * optional read as ReportEventReq. equals compares the lists by value through JceUtil. display
 * labels the list vecReportEventRespEntry.
 */
package app.recommend2;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class ReportEventResp extends PrileLia implements Cloneable {
    /**
     * The sample list is created in this initializer and gets its single ReportResult in the
     * static block below. Both run in textual order before any readFrom can use the list.
     */
    static ArrayList<ReportResult> defaultEntries = new ArrayList<ReportResult>();

    static {
        defaultEntries.add(new ReportResult());
    }

    /**
     * Stays null until readFrom or a caller sets it; while it is null, writeTo writes nothing.
     */
    public ArrayList<ReportResult> entries = null;

    public ReportEventResp() {
    }

    @Override
    public Object clone() {
        Object o = null;

        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }

        return o;
    }

    @Override
    public void display(StringBuilder sb, int iLevel) {
        JceDisplayer jd = new JceDisplayer(sb, iLevel);
        jd.display(this.entries, "vecReportEventRespEntry");
    }

    @Override
    public void displaySimple(StringBuilder sb, int level) {
        JceDisplayer jd = new JceDisplayer(sb, level);
        jd.displaySimple(this.entries, false);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        ReportEventResp other = (ReportEventResp) o;
        return JceUtil.equals(this.entries, other.entries);
    }

    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void readFrom(JceInputStream is) {
        // The unchecked cast narrows the read result to a ReportResult list; tag 0 is optional,
        // matching writeTo.
        this.entries = (ArrayList<ReportResult>) is.read(defaultEntries, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (this.entries != null) {
            os.write(this.entries, 0);
        }
    }
}
