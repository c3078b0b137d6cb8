/*
 * Encodes a single required int count at tag 0. Decoding fails if that tag is absent.
 */
package app.messages;

public final class CounterMessage extends com.qq.taf.jce.PrileLia {

    public int count = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(count, 0);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        count = _is.read(count, 0, true);
    }
}
