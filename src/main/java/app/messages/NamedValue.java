/*
 * Encodes a required int code at tag 0 and a required string value at tag 1. Both are read back
 * with the same tags.
 */
package app.messages;

public final class NamedValue extends com.qq.taf.jce.PrileLia {

    public int code = 0;
    public String value = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(code, 0);
        _os.write(value, 1);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        code = _is.read(code, 0, true);
        value = _is.readString(1, true);
    }
}
