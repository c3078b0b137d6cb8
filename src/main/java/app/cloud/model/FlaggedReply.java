/*
 * Serializes a reply made of an int code, a DownloadRequest and a flag under JCE tags 0 to 2. The
 * code and the DownloadRequest are required; the flag is always written but optional on read, so a
 * stream without tag 2 leaves flagged at its current value.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class FlaggedReply extends PrileLia {

    static int defaultCode;
    static DownloadRequest itemTemplate = new DownloadRequest();

    public int code = 0;
    public DownloadRequest item = null;
    public boolean flagged = false;

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(code, 0);
        bos.write(item, 1);
        bos.write(flagged, 2);
    }

    @Override
    public void readFrom(JceInputStream bis) {
        this.code = bis.read(this.code, 0, true);
        this.item = (DownloadRequest)(bis.read(itemTemplate, 1, true));
        this.flagged = bis.read(this.flagged, 2, false);
    }
}
