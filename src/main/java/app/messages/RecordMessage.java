/*
 * Encodes a required int priority at tag 0, a required HeaderInfo at tag 1 and an optional label
 * string at tag 2.
 */
package app.messages;

public final class RecordMessage extends com.qq.taf.jce.PrileLia {

    public int priority = 0;
    public HeaderInfo ref = null;
    public String label = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(priority, 0);
        _os.write(ref, 1);
        // Label is skipped when null, and readFrom treats tag 2 as optional to match.
        if (label != null)
        _os.write(label, 2);
    }

    static HeaderInfo defaultRef;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        priority = _is.read(priority, 0, true);
        if (defaultRef == null) {
            defaultRef = new HeaderInfo();
        }
        ref = (HeaderInfo) _is.read(defaultRef, 1, true);
        label = _is.readString(2, false);
    }
}
