/*
 * Encodes day, month and year ints, a long timestamp and a timezone string under tags 0 to 4, all
 * required on read.
 */
package app.jce;

public final class TimestampInfo extends com.qq.taf.jce.PrileLia {

    public int day = 0;
    public int month = 0;
    public int year = 0;
    public long timestamp = 0;
    public String timezone = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.day, 0);
        output.write(this.month, 1);
        output.write(this.year, 2);
        // timestamp is the one long field; both write and read go through the long overloads, so
        // its range is not narrowed to int.
        output.write(this.timestamp, 3);
        output.write(this.timezone, 4);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.day = input.read(this.day, 0, true);
        this.month = input.read(this.month, 1, true);
        this.year = input.read(this.year, 2, true);
        this.timestamp = input.read(this.timestamp, 3, true);
        this.timezone = input.readString(4, true);
    }
}
