package report;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * Push events sent together.
 * Field tags are assigned in declaration order.
 */
public final class ReportEventBatch extends PrileLia {

    public ArrayList<ReportEvent> events = null;

    @Override
    public void writeTo(JceOutputStream _os) {
        if (events != null) {
            _os.write(events, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        events = (ArrayList<ReportEvent>) _is.read(cache_events, 0, false);
    }

    static ArrayList<ReportEvent> cache_events;

    static {
        cache_events = new ArrayList<ReportEvent>();
        cache_events.add(new ReportEvent());
    }
}
