/*
 * Nests a SimpleInfo under tag 0 together with a byte mode and two optional strings. The nested
 * struct and mode are required on read, while title and subtitle are written only when non-null.
 */
package app.jce;

public final class ExtendedInfo extends com.qq.taf.jce.PrileLia {

    public SimpleInfo detail = null;
    public byte mode = 0;
    public String title = "";
    public String subtitle = "";

    static SimpleInfo defaultDetail;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.detail, 0);
        output.write(this.mode, 1);
        if (this.title != null) {
            output.write(this.title, 2);
        }
        if (this.subtitle != null) {
            output.write(this.subtitle, 3);
        }
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        // A shared SimpleInfo template, created on the first read, tells the reader which struct
        // type to decode at tag 0.
        if (defaultDetail == null) {
            defaultDetail = new SimpleInfo();
        }
        this.detail = (SimpleInfo) input.read(defaultDetail, 0, true);
        this.mode = input.read(this.mode, 1, true);
        this.title = input.readString(2, false);
        this.subtitle = input.readString(3, false);
    }
}
