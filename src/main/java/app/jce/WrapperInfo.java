/*
 * Wraps a DetailInfo at tag 0 together with a name string and a byte kind, and all three are
 * required on read.
 */
package app.jce;

public final class WrapperInfo extends com.qq.taf.jce.PrileLia {

    public DetailInfo key = null;
    public String name = "";
    public byte kind = 0;

    static DetailInfo defaultKey;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.key, 0);
        output.write(this.name, 1);
        output.write(this.kind, 2);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        // The DetailInfo template is created on the first read and then shared; it tells the
        // reader which struct to decode at tag 0.
        if (defaultKey == null) {
            defaultKey = new DetailInfo();
        }
        this.key = (DetailInfo) input.read(defaultKey, 0, true);
        this.name = input.readString(1, true);
        this.kind = input.read(this.kind, 2, true);
    }
}
