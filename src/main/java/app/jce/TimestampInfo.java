package app.jce;

public final class TimestampInfo extends com.b.b.a.f_2 {

    public int day = 0;
    public int month = 0;
    public int year = 0;
    public long timestamp = 0;
    public String timezone = "";

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.day, 0);
        output.a(this.month, 1);
        output.a(this.year, 2);
        // timestamp is a long passed with number 3, and all five numbers are read with true.
        output.a(this.timestamp, 3);
        output.a(this.timezone, 4);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.day = input.a(this.day, 0, true);
        this.month = input.a(this.month, 1, true);
        this.year = input.a(this.year, 2, true);
        this.timestamp = input.a(this.timestamp, 3, true);
        this.timezone = input.a(4, true);
    }
}
