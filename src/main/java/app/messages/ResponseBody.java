/*
 * Encodes a response of six tagged fields. header and title at tags 0 and 1 are required, while
 * status, meta, data and flags at tags 2 to 5 are optional on read. Nested structs and the byte
 * array are decoded against static placeholders built on first use and shared by all instances.
 */
package app.messages;

public final class ResponseBody extends com.qq.taf.jce.PrileLia {

    public HeaderBlock header = null;
    public String title = "";
    public ColorValue status = null;
    public MetaData meta = null;
    public byte[] data = null;
    public int flags = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(header, 0);
        _os.write(title, 1);
        if (status != null)
        _os.write(status, 2);
        if (meta != null)
        _os.write(meta, 3);
        if (data != null)
        _os.write(data, 4);
        // flags is written every time, but its optional read keeps the current value (0 on a new
        // object) when tag 5 is absent.
        _os.write(flags, 5);

    }

    static HeaderBlock defaultHeader;
    static ColorValue defaultStatus;
    static MetaData defaultMeta;
    static byte[] defaultBytes;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (defaultHeader == null) {
            defaultHeader = new HeaderBlock();
        }
        header = (HeaderBlock) _is.read(defaultHeader, 0, true);
        title = _is.readString(1, true);
        if (defaultStatus == null) {
            defaultStatus = new ColorValue();
        }
        status = (ColorValue) _is.read(defaultStatus, 2, false);
        if (defaultMeta == null) {
            defaultMeta = new MetaData();
        }
        meta = (MetaData) _is.read(defaultMeta, 3, false);
        if (defaultBytes == null) {
            defaultBytes = new byte[1];
            defaultBytes[0] = 0;
        }
        data = (byte[]) _is.read(defaultBytes, 4, false);
        flags = _is.read(flags, 5, false);
    }
}
