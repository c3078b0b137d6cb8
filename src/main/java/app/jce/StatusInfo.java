package app.jce;

public final class StatusInfo extends com.b.b.a.f_2 {

    public byte status = 0;
    public int code = 0;
    public int retries = 0;
    public int timeout = 0;
    public int delay = 0;
    public String message = "";

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        // The byte field goes through b, not a, on write, and readFrom reads it with the same
        // number 0.
        output.b(this.status, 0);
        output.a(this.code, 1);
        output.a(this.retries, 2);
        output.a(this.timeout, 3);
        output.a(this.delay, 4);
        if (this.message != null) {
            output.a(this.message, 5);
        }
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        // Only status is read with true, and message is the only guarded field.
        this.status = input.a(this.status, 0, true);
        this.code = input.a(this.code, 1, false);
        this.retries = input.a(this.retries, 2, false);
        this.timeout = input.a(this.timeout, 3, false);
        this.delay = input.a(this.delay, 4, false);
        this.message = input.a(5, false);
    }
}
