package app.softuse.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The feature usage records of one upload (command 3651).
 * Field tags are assigned in declaration order.
 */
public final class DetailEntry extends PrileLia {

    public ArrayList<PendingReport> reports = null;

    public DetailEntry() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (reports != null) {
            _os.write(reports, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        reports = (ArrayList<PendingReport>) _is.read(cache_reports, 0, false);
    }

    static ArrayList<PendingReport> cache_reports;

    static {
        cache_reports = new ArrayList<PendingReport>();
        cache_reports.add(new PendingReport());
    }
}
