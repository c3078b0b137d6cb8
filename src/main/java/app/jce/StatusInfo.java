/*
 * Encodes a byte status, four ints and an optional message under tags 0 to 5. Only status at tag 0
 * is required on read; the other fields fall back when absent.
 */
package app.jce;

public final class StatusInfo extends com.qq.taf.jce.PrileLia {

    public byte status = 0;
    public int code = 0;
    public int retries = 0;
    public int timeout = 0;
    public int delay = 0;
    public String message = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.status, 0);
        output.write(this.code, 1);
        output.write(this.retries, 2);
        output.write(this.timeout, 3);
        output.write(this.delay, 4);
        if (this.message != null) {
            output.write(this.message, 5);
        }
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.status = input.read(this.status, 0, true);
        // Each optional int read passes the field's current value as its default, so a missing tag
        // leaves that field unchanged, which is 0 on a fresh object.
        this.code = input.read(this.code, 1, false);
        this.retries = input.read(this.retries, 2, false);
        this.timeout = input.read(this.timeout, 3, false);
        this.delay = input.read(this.delay, 4, false);
        this.message = input.readString(5, false);
    }
}
