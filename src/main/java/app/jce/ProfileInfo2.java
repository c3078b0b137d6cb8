/*
 * Serialises a profile record of twelve fields under tags 0 to 11, including three nested structs:
 * an IntTriple, an ErrorInfo and an ExtraInfo. Only name at tag 0 is required when reading, and
 * every other tag is optional. Every nullable field other than name is written only when non-null.
 */
package app.jce;

public final class ProfileInfo2 extends com.qq.taf.jce.PrileLia {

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
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.name, 0);
        output.write(this.age, 1);
        // A null base omits tag 2, and because readFrom reads that tag as optional, the round trip
        // still succeeds.
        if (this.base != null) {
            output.write(this.base, 2);
        }
        output.write(this.score, 3);
        output.write(this.rank, 4);
        if (this.avatar != null) {
            output.write(this.avatar, 5);
        }
        if (this.banner != null) {
            output.write(this.banner, 6);
        }
        if (this.secure != null) {
            output.write(this.secure, 7);
        }
        if (this.signature != null) {
            output.write(this.signature, 8);
        }
        output.write(this.online, 9);
        if (this.extra != null) {
            output.write(this.extra, 10);
        }
        output.write(this.profileLevel, 11);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.name = input.readString(0, true);
        this.age = input.read(this.age, 1, false);
        // Each struct template is created on first read and kept in a static field, so all
        // instances share the same three templates. They tell the reader which type to decode at
        // tags 2, 7 and 10.
        if (defaultBase == null) {
            defaultBase = new IntTriple();
        }
        this.base = (IntTriple) input.read(defaultBase, 2, false);
        this.score = input.read(this.score, 3, false);
        this.rank = input.read(this.rank, 4, false);
        this.avatar = input.readString(5, false);
        this.banner = input.readString(6, false);
        if (defaultSecure == null) {
            defaultSecure = new ErrorInfo();
        }
        this.secure = (ErrorInfo) input.read(defaultSecure, 7, false);
        this.signature = input.readString(8, false);
        this.online = input.read(this.online, 9, false);
        if (defaultExtra == null) {
            defaultExtra = new ExtraInfo();
        }
        this.extra = (ExtraInfo) input.read(defaultExtra, 10, false);
        this.profileLevel = input.read(this.profileLevel, 11, false);
    }
}
