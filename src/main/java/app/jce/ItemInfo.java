/*
 * Encodes three ints, type, subType and level, plus a string label under tags 0 to 3. All four are
 * written every time and required when read.
 */
package app.jce;

public final class ItemInfo extends com.qq.taf.jce.PrileLia {

    public int type = 0;
    public int subType = 0;
    public int level = 0;
    public String label = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.type, 0);
        output.write(this.subType, 1);
        output.write(this.level, 2);
        output.write(this.label, 3);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.type = input.read(this.type, 0, true);
        this.subType = input.read(this.subType, 1, true);
        this.level = input.read(this.level, 2, true);
        this.label = input.readString(3, true);
    }
}
