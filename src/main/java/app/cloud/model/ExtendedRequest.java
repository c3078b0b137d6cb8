/*
 * Serializes an AccountInfo2 header plus optional ExtraInfo, FileExtra and ItemInfo parts under
 * JCE tags 0 to 3. Only the header is required when read. writeTo omits each optional part that is
 * null, and readFrom tolerates the missing tag because tags 1 to 3 are read as optional.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ExtendedRequest extends PrileLia {

    /**
     * Static prototypes tell the reader which struct type to build for each tag; they are shared
     * by every instance of this class.
     */
    static protocol.AccountInfo2 headerTemplate = new protocol.AccountInfo2();
    static ExtraInfo sessionTemplate = new ExtraInfo();
    static FileExtra contextTemplate = new FileExtra();
    static ItemInfo itemTemplate = new ItemInfo();
    public protocol.AccountInfo2 header = null;
    public ExtraInfo session = null;
    public FileExtra context = null;
    public ItemInfo item = null;

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(header, 0);
        if (session != null) {
            bos.write(session, 1);
        }
        if (context != null) {
            bos.write(context, 2);
        }
        if (item != null) {
            bos.write(item, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream bis) {
        this.header = (protocol.AccountInfo2)(bis.read(headerTemplate, 0, true));
        this.session = (ExtraInfo)(bis.read(sessionTemplate, 1, false));
        this.context = (FileExtra)(bis.read(contextTemplate, 2, false));
        this.item = (ItemInfo)(bis.read(itemTemplate, 3, false));
    }
}
