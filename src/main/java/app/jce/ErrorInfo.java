package app.jce;

/**
 * Every field is read with false, and both strings are skipped on write when null.
 */
public final class ErrorInfo extends com.b.b.a.f_2 {

    public String errorMessage = "";
    public String errorDetail = "";
    public int errorCode = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        if (this.errorMessage != null) {
            output.a(this.errorMessage, 0);
        }
        if (this.errorDetail != null) {
            output.a(this.errorDetail, 1);
        }
        output.a(this.errorCode, 2);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.errorMessage = input.a(0, false);
        this.errorDetail = input.a(1, false);
        this.errorCode = input.a(this.errorCode, 2, false);
    }
}
