/*
 * Encodes a required Detail at tag 0 and an optional byte payload at tag 1. writeTo leaves tag 1
 * out when content is null, which matches the optional read of that tag.
 */
package app.messages;

public final class Attachment extends com.qq.taf.jce.PrileLia {

    public Detail detail = null;
    public byte[] content = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(detail, 0);
        if (content != null)
        _os.write(content, 1);

    }

    static Detail defaultDetail;
    static byte[] defaultContentBytes;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (defaultDetail == null) {
            defaultDetail = new Detail();
        }
        detail = (Detail) _is.read(defaultDetail, 0, true);
        // The one-byte placeholder is built once. It is only passed to read so that the byte-array
        // overload is used for tag 1.
        if (defaultContentBytes == null) {
            defaultContentBytes = new byte[1];
            defaultContentBytes[0] = 0;
        }
        content = _is.read(defaultContentBytes, 1, false);
    }
}
