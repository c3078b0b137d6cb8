/*
 * Holds a start index, a count and a keyword string under tags 0 to 2. Every field is written, and
 * every field is required on read.
 */
package app.jce;

public final class IdNameInfo extends com.qq.taf.jce.PrileLia {

    public int startIndex = 0;
    public int count = 0;
    public String keyword = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.startIndex, 0);
        output.write(this.count, 1);
        output.write(this.keyword, 2);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.startIndex = input.read(this.startIndex, 0, true);
        this.count = input.read(this.count, 1, true);
        this.keyword = input.readString(2, true);
    }
}
