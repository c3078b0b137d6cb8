/*
 * Serialises a name, size, byte content, checksum and version under JCE tags 0 to 4. writeTo and
 * readFrom must keep each field on the same tag, or a round trip misplaces data.
 */
package protocol2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class DataBlock extends PrileLia {

    public String name = "";
    public int size = 0;
    public byte[] content = null;
    public String checksum = "";
    public int version = 1;

    public DataBlock() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.name, 0);
        _os.write(this.size, 1);
        _os.write(this.content, 2);
        // The checksum is written only when non-null, which matches its optional read under tag 3.
        if (this.checksum != null) {
            _os.write(this.checksum, 3);
        }
        _os.write(this.version, 4);
    }

    static int blockCount;
    static int blockIndex;
    /**
     * This one-byte array serves as the type template when the byte array under tag 2 is read.
     */
    static byte[] emptyBytes = new byte[1];
    static {
        emptyBytes[0] = 0;
        blockIndex = 0;
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.name = _is.readString(0, true);
        this.size = _is.read(this.size, 1, true);
        this.content = _is.read(emptyBytes, 2, true);
        this.checksum = _is.readString(3, false);
        // When tag 4 is absent, the current version is kept, which is 1 on a new object.
        this.version = _is.read(this.version, 4, false);
    }

}
