/*
 * Encodes a byte kind, five strings and a short weight under tags 0 to 6. Every field is written,
 * but only tags 0 to 5 are required on read.
 */
package app.jce;

public final class DetailInfo extends com.qq.taf.jce.PrileLia {

    public byte kind = 0;
    public String source = "";
    public String target = "";
    public String owner = "";
    public String group = "";
    public String path = "";
    public short weight = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.kind, 0);
        output.write(this.source, 1);
        output.write(this.target, 2);
        output.write(this.owner, 3);
        output.write(this.group, 4);
        output.write(this.path, 5);
        output.write(this.weight, 6);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.kind = input.read(this.kind, 0, true);
        this.source = input.readString(1, true);
        this.target = input.readString(2, true);
        this.owner = input.readString(3, true);
        this.group = input.readString(4, true);
        this.path = input.readString(5, true);
        // weight is the only optional tag. If tag 6 is absent, read returns the value passed in,
        // so weight keeps its prior value, which is 0 on a new instance.
        this.weight = input.read(this.weight, 6, false);
    }
}
