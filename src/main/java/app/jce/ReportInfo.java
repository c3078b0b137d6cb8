/*
 * Encodes an event report: two required strings under tags 0 and 1, three optional ints under tags
 * 2 to 4, and an optional detail string under tag 5.
 */
package app.jce;

public final class ReportInfo extends com.qq.taf.jce.PrileLia {

    public String eventId = "";
    public String eventName = "";
    public int eventType = 0;
    public int eventCount = 0;
    public int eventLevel = 0;
    public String eventDetail = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.eventId, 0);
        output.write(this.eventName, 1);
        output.write(this.eventType, 2);
        output.write(this.eventCount, 3);
        output.write(this.eventLevel, 4);
        // eventDetail is the only field checked for null before writing; the three ints are always
        // written even though they are optional on read.
        if (this.eventDetail != null) {
            output.write(this.eventDetail, 5);
        }
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.eventId = input.readString(0, true);
        this.eventName = input.readString(1, true);
        this.eventType = input.read(this.eventType, 2, false);
        this.eventCount = input.read(this.eventCount, 3, false);
        this.eventLevel = input.read(this.eventLevel, 4, false);
        this.eventDetail = input.readString(5, false);
    }
}
