package app.jce;

/**
 * Number 0, name, is the only field read with true; numbers 1 to 11 use false.
 */
public final class ProfileInfo2 extends com.b.b.a.f_2 {

    public String name = "";
    public int age = 0;
    public IntTriple base = null;
    public int score = 0;
    public int rank = 0;
    public String avatar = "";
    public String banner = "";
    public ErrorInfo secure = null;
    public String signature = "";
    public boolean online = true;
    public ExtraInfo extra = null;
    public int profileLevel = 0;

    static IntTriple defaultBase;
    static ErrorInfo defaultSecure;
    static ExtraInfo defaultExtra;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.name, 0);
        output.a(this.age, 1);
        // Nested objects and strings are guarded, so a null one is skipped. The ints and online
        // are always passed.
        if (this.base != null) {
            output.a(this.base, 2);
        }
        output.a(this.score, 3);
        output.a(this.rank, 4);
        if (this.avatar != null) {
            output.a(this.avatar, 5);
        }
        if (this.banner != null) {
            output.a(this.banner, 6);
        }
        if (this.secure != null) {
            output.a(this.secure, 7);
        }
        if (this.signature != null) {
            output.a(this.signature, 8);
        }
        output.a(this.online, 9);
        if (this.extra != null) {
            output.a(this.extra, 10);
        }
        output.a(this.profileLevel, 11);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.name = input.a(0, true);
        this.age = input.a(this.age, 1, false);
        // Each nested template is built on the first read and reused, and this holds for
        // defaultSecure and defaultExtra below too.
        if (defaultBase == null) {
            defaultBase = new IntTriple();
        }
        this.base = (IntTriple) input.a(defaultBase, 2, false);
        this.score = input.a(this.score, 3, false);
        this.rank = input.a(this.rank, 4, false);
        this.avatar = input.a(5, false);
        this.banner = input.a(6, false);
        if (defaultSecure == null) {
            defaultSecure = new ErrorInfo();
        }
        this.secure = (ErrorInfo) input.a(defaultSecure, 7, false);
        this.signature = input.a(8, false);
        this.online = input.a(this.online, 9, false);
        if (defaultExtra == null) {
            defaultExtra = new ExtraInfo();
        }
        this.extra = (ExtraInfo) input.a(defaultExtra, 10, false);
        this.profileLevel = input.a(this.profileLevel, 11, false);
    }
}
