package app.model;

import java.util.ArrayList;

public final class Batch extends com.b.b.a.f_2 {

    public int version = 0;

    public ArrayList<BatchEntry> events = null;

    public int start = 0;

    public int end = 0;

    public int total = 0;

    public ArrayList<BatchEntry> extras = null;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(version, 0);
        // events is always written and read with true, while extras is skipped when null and read
        // with false.
        _os.a(events, 1);
        _os.a(start, 2);
        _os.a(end, 3);
        _os.a(total, 4);
        if (null != extras) {
            _os.a(extras, 5);
        }
    }

    static ArrayList<BatchEntry> defaultEvents;

    static ArrayList<BatchEntry> defaultExtras;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        version = (int) _is.a(version, 0, true);
        // Each default list is built once with one BatchEntry and then shared by every Batch read.
        if (null == defaultEvents) {
            defaultEvents = new ArrayList<BatchEntry>();
            BatchEntry event = new BatchEntry();
            defaultEvents.add(event);
        }
        events = (ArrayList<BatchEntry>) _is.a((Object) defaultEvents, 1, true);
        start = (int) _is.a(start, 2, true);
        end = (int) _is.a(end, 3, true);
        total = (int) _is.a(total, 4, true);
        // Kept separate from defaultEvents, although both hold the same kind of one-entry list.
        if (null == defaultExtras) {
            defaultExtras = new ArrayList<BatchEntry>();
            BatchEntry extra = new BatchEntry();
            defaultExtras.add(extra);
        }
        extras = (ArrayList<BatchEntry>) _is.a((Object) defaultExtras, 5, false);
    }
}
