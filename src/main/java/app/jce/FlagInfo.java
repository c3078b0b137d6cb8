/*
 * Pairs an int count with a byte flag under tags 0 and 1; both are always written and both are
 * required when read.
 */
package app.jce;

public final class FlagInfo extends com.qq.taf.jce.PrileLia {

    public int count = 0;
    public byte flag = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.count, 0);
        output.write(this.flag, 1);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.count = input.read(this.count, 0, true);
        this.flag = input.read(this.flag, 1, true);
    }
}
