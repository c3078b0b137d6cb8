/*
 * Carries an AccountInfo2, a label and raw bytes under JCE tags 0, 1 and 2, all optional. Each
 * field is written only when non-null, and readFrom reads every tag as not required.
 */
package protocol2;

import protocol.AccountInfo2;

import com.qq.taf.jce.PrileLia;

public final class ExtraPayload extends PrileLia {

    public AccountInfo2 extra = null;
    public String label = "";    // 标签
    public byte[] data = null;  // 扩展数据

    public ExtraPayload() {
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        if (this.extra != null) {
            _os.write(this.extra, 0);
        }
        if (this.label != null) {
            _os.write(this.label, 1);
        }
        if (this.data != null) {
            _os.write(this.data, 2);
        }
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // extraDefault serves as the type template for the struct read, and the result is cast
        // back to AccountInfo2.
        this.extra = (AccountInfo2) _is.read(extraDefault, 0, false);
        this.label = _is.readString(1, false);
        this.data = _is.read(emptyBytes, 2, false);
    }

    /**
     * This one-byte template tells the reader that tag 2 holds a byte array.
     */
    static byte[] emptyBytes = new byte[1];
    static AccountInfo2 extraDefault = new AccountInfo2();
    static {
        emptyBytes[0] = 0;

    }

}
