/*
 * Holds an error message, a detail string and an integer code under tags 0, 1 and 2, all three
 * optional on read.
 */
package app.jce;

public final class ErrorInfo extends com.qq.taf.jce.PrileLia {

    public String errorMessage = "";
    public String errorDetail = "";
    public int errorCode = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        // Null strings are left out of the stream; the reader tolerates their absence because tags
        // 0 and 1 are optional.
        if (this.errorMessage != null) {
            output.write(this.errorMessage, 0);
        }
        if (this.errorDetail != null) {
            output.write(this.errorDetail, 1);
        }
        output.write(this.errorCode, 2);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.errorMessage = input.readString(0, false);
        this.errorDetail = input.readString(1, false);
        this.errorCode = input.read(this.errorCode, 2, false);
    }
}
