/*
 * Holds an int id at tag 0, which is required on read, and an optional label at tag 1 that is
 * written only when non-null.
 */
package app.jce;

public final class SimpleInfo extends com.qq.taf.jce.PrileLia {

    public int id = 0;
    public String label = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.id, 0);
        if (this.label != null) {
            output.write(this.label, 1);
        }
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.id = input.read(this.id, 0, true);
        this.label = input.readString(1, false);
    }
}
