/*
 * Serializes an int code, a required DownloadRequest and an optional list of DownloadRequest under
 * JCE tags 0 to 2. Two static prototypes serve the reader: a single DownloadRequest for tag 1, and
 * a one-element list whose element is the per-entry prototype for tag 2.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class NestedReply extends PrileLia {

    static int defaultCode;
    static DownloadRequest itemTemplate = new DownloadRequest();
    static ArrayList<DownloadRequest> itemTemplates = new ArrayList<DownloadRequest>();
    static {
        DownloadRequest obj0 = new DownloadRequest();
        itemTemplates.add(obj0);
    }

    public int code = 0;
    public DownloadRequest item = null;
    public ArrayList<DownloadRequest> items = null;

    @Override
    public void writeTo(JceOutputStream bos) {
        bos.write(code, 0);
        bos.write(item, 1);
        // A null list omits tag 2, which readFrom reads as optional.
        if (items != null) {
            bos.write(items, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream bis) {
        this.code = bis.read(this.code, 0, true);
        this.item = (DownloadRequest)(bis.read(itemTemplate, 1, true));
        this.items = (ArrayList<DownloadRequest>)(bis.read(itemTemplates, 2, false));
    }
}
