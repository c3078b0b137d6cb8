/*
 * Records a timestamp, an optional location, a start and end time, an optional report and an
 * enabled flag under JCE tags 0 to 5. Every tag is optional on read. An empty stream is therefore
 * accepted and leaves the primitive fields at their current values.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class SyncStatus extends PrileLia
{

    public long timestamp;
    public LocationInfo location;
    public long startTime;
    public long endTime;
    public NetworkChecker report;
    public boolean enabled;

    public SyncStatus()
    {
        timestamp = 0L;
        location = null;
        startTime = 0L;
        endTime = 0L;
        report = null;
        enabled = false;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(timestamp, 0);
        // The two nested structs are the only fields skipped when null. The longs and the flag are
        // written whether or not they are zero.
        if(location != null)
            jceoutputstream.write(location, 1);
        jceoutputstream.write(startTime, 2);
        jceoutputstream.write(endTime, 3);
        if(report != null)
            jceoutputstream.write(report, 4);
        jceoutputstream.write(enabled, 5);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        timestamp = jceinputstream.read(timestamp, 0, false);
        location = (LocationInfo)jceinputstream.read(defaultLocation, 1, false);
        startTime = jceinputstream.read(startTime, 2, false);
        endTime = jceinputstream.read(endTime, 3, false);
        report = (NetworkChecker)jceinputstream.read(defaultReport, 4, false);
        enabled = jceinputstream.read(enabled, 5, false);
    }

    /**
     * Templates for tags 1 and 4.
     */
    static LocationInfo defaultLocation;
    static NetworkChecker defaultReport;
    static 
    {
        defaultLocation = new LocationInfo();
        defaultReport = new NetworkChecker();
    }
}
