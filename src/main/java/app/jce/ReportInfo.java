package app.jce;

public final class ReportInfo extends com.b.b.a.f_2 {

    public String eventId = "";
    public String eventName = "";
    public int eventType = 0;
    public int eventCount = 0;
    public int eventLevel = 0;
    public String eventDetail = "";

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.eventId, 0);
        output.a(this.eventName, 1);
        output.a(this.eventType, 2);
        output.a(this.eventCount, 3);
        output.a(this.eventLevel, 4);
        // Only eventDetail is null-guarded on write.
        if (this.eventDetail != null) {
            output.a(this.eventDetail, 5);
        }
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.eventId = input.a(0, true);
        this.eventName = input.a(1, true);
        // From number 2 on, reads use false; only eventId and eventName, numbers 0 and 1, use
        // true.
        this.eventType = input.a(this.eventType, 2, false);
        this.eventCount = input.a(this.eventCount, 3, false);
        this.eventLevel = input.a(this.eventLevel, 4, false);
        this.eventDetail = input.a(5, false);
    }
}
