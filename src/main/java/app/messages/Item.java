/*
 * Encodes name, count, timestamp and label at tags 0 to 3. All four are required on read and
 * written unconditionally.
 */
package app.messages;

public final class Item extends com.qq.taf.jce.PrileLia {

    public String name = "";
    public int count = 0;
    public long timestamp = 0L;
    public String label = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(name, 0);
        _os.write(count, 1);
        _os.write(timestamp, 2);
        _os.write(label, 3);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // readString takes no default, so a missing required tag makes decoding fail rather than
        // keep the empty string.
        name = _is.readString(0, true);
        count = _is.read(count, 1, true);
        timestamp = _is.read(timestamp, 2, true);
        label = _is.readString(3, true);
    }
}
