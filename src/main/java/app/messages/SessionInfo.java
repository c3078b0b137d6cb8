/*
 * Pairs a required HeaderInfo at tag 0 with a required int version at tag 1.
 */
package app.messages;

public final class SessionInfo extends com.qq.taf.jce.PrileLia {

    public HeaderInfo info = null;
    public int version = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(info, 0);
        _os.write(version, 1);
    }

    static HeaderInfo defaultInfo;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // Created once on the first read and passed to every later read as the struct type.
        if (defaultInfo == null) {
            defaultInfo = new HeaderInfo();
        }
        info = (HeaderInfo) _is.read(defaultInfo, 0, true);
        version = _is.read(version, 1, true);
    }
}
