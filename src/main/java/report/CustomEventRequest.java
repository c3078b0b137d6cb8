package report;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * Custom push events sent together.
 * Field tags are assigned in declaration order.
 */
public final class CustomEventRequest extends PrileLia {

    public ArrayList<CustomEvent> events = null;

    @Override
    public void writeTo(JceOutputStream _os) {
        if (events != null) {
            _os.write(events, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        events = (ArrayList<CustomEvent>) _is.read(cache_events, 0, false);
    }

    static ArrayList<CustomEvent> cache_events;

    static {
        cache_events = new ArrayList<CustomEvent>();
        cache_events.add(new CustomEvent());
    }
}
