/*
 * Holds a version number, a list of ServerEntry events, three integer counters and an optional
 * second ServerEntry list, and moves them through the JCE stream classes as tags 0 to 5. writeTo
 * emits the tags in ascending order and readFrom reads them back in that same order. Tags 0 to 4
 * are required on read and tag 5 is optional.
 */
package app.model;

import java.util.ArrayList;

import protocol.ServerEntry;

public final class Batch extends com.qq.taf.jce.PrileLia {

    public int version = 0;

    public ArrayList<ServerEntry> events = null;

    public int start = 0;

    public int end = 0;

    public int total = 0;

    public ArrayList<ServerEntry> extras = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(version, 0);
        _os.write(events, 1);
        _os.write(start, 2);
        _os.write(end, 3);
        _os.write(total, 4);
        // Tag 5 goes into the stream only when extras is set, which matches readFrom reading it as
        // optional.
        if (null != extras) {
            _os.write(extras, 5);
        }
    }

    static ArrayList<ServerEntry> defaultEvents;

    static ArrayList<ServerEntry> defaultExtras;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        version = _is.read(version, 0, true);
        // Each default list is built once with one ServerEntry and then shared by every Batch read.
        if (null == defaultEvents) {
            defaultEvents = new ArrayList<ServerEntry>();
            ServerEntry event = new ServerEntry();
            defaultEvents.add(event);
        }
        // The default list needs one element so the stream has something to take the element type
        // from. Because tag 1 is required, a stream without it makes the read fail.
        events = (ArrayList<ServerEntry>) _is.read((Object) defaultEvents, 1, true);
        start = _is.read(start, 2, true);
        end = _is.read(end, 3, true);
        total = _is.read(total, 4, true);
        if (null == defaultExtras) {
            defaultExtras = new ArrayList<ServerEntry>();
            ServerEntry extra = new ServerEntry();
            defaultExtras.add(extra);
        }
        // Unlike events, tag 5 may be absent from the stream without failing the read.
        extras = (ArrayList<ServerEntry>) _is.read((Object) defaultExtras, 5, false);
    }
}
