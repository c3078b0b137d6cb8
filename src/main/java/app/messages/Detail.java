/*
 * Encodes a required int code at tag 0 with optional message, level, source and timestamp at tags
 * 1 to 4. Null strings are not written.
 */
package app.messages;

public final class Detail extends com.qq.taf.jce.PrileLia {

    public int code = 0;
    public String message = "";
    public int level = 0;
    public String source = "";
    public long timestamp = 0L;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(code, 0);
        if (message != null)
        _os.write(message, 1);
        _os.write(level, 2);
        if (source != null)
        _os.write(source, 3);
        _os.write(timestamp, 4);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        code = _is.read(code, 0, true);
        message = _is.readString(1, false);
        // level and timestamp are always written yet read as optional, so they keep their current
        // values when a stream omits them.
        level = _is.read(level, 2, false);
        source = _is.readString(3, false);
        timestamp = _is.read(timestamp, 4, false);
    }

}
