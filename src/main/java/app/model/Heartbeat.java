/*
 * Wraps a single required sequence number at tag 0, and writeTo and readFrom mirror each other.
 */
package app.model;

public final class Heartbeat extends com.qq.taf.jce.PrileLia {

    public int seq = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(seq, 0);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        seq = _is.read(seq, 0, true);
    }
}
