/*
 * Encodes a required int id at tag 0 and three optional strings, label, note and tag, at tags 1 to
 * 3.
 */
package app.messages;

public final class Summary extends com.qq.taf.jce.PrileLia {

    public int id = 0;
    public String label = "";
    public String note = "";
    public String tag = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(id, 0);
        // Null strings are left out of the output, which their optional reads permit.
        if (label != null)
        _os.write(label, 1);
        if (note != null)
        _os.write(note, 2);
        if (tag != null)
        _os.write(tag, 3);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        id = _is.read(id, 0, true);
        label = _is.readString(1, false);
        note = _is.readString(2, false);
        tag = _is.readString(3, false);
    }
}
