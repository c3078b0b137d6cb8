/*
 * Holds session fields as tags 0 to 8. The first seven are required values, including a short
 * level at tag 2, and they are followed by optional extra and remark strings. writeTo skips those
 * two strings when they are null, and readFrom reads them as optional.
 */
package app.model;

public final class SessionInfo extends com.qq.taf.jce.PrileLia {

    public int type = 0;

    public int channel = 0;

    // s16
    public short level = 0;

    public String name = "";

    public String key = "";

    public int size = 0;

    public int count = 0;

    public String extra = "";

    public String remark = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(type, 0);
        _os.write(channel, 1);
        // level is written as a short, so readFrom passes a short to read and gets back a short
        // for tag 2.
        _os.write(level, 2);
        _os.write(name, 3);
        _os.write(key, 4);
        _os.write(size, 5);
        _os.write(count, 6);
        if (null != extra) {
            _os.write(extra, 7);
        }
        if (null != remark) {
            _os.write(remark, 8);
        }
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        type = _is.read(type, 0, true);
        channel = _is.read(channel, 1, true);
        level = _is.read(level, 2, true);
        name = _is.readString(3, true);
        key = _is.readString(4, true);
        size = _is.read(size, 5, true);
        count = _is.read(count, 6, true);
        // Tags 7 and 8 are optional, so a stream whose writer left them null still decodes.
        extra = _is.readString(7, false);
        remark = _is.readString(8, false);
    }
}
