/*
 * JCE struct of paging parameters on tags 0 to 7. All numbers are always written, key and value
 * only when non-null, and every tag is optional on read.
 */
package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class SyncParams extends PrileLia {

    public long startId = 0L;

    /**
     * endId and limit start at -1 and pageSize at 30. Because numbers are always written, these
     * defaults travel explicitly. A fresh instance reading a stream that lacks tag 2 keeps
     * pageSize at 30.
     */
    public long endId = -1L;

    public int pageSize = 30;

    public int pageIndex = 0;

    public String key = "";

    public String value = "";

    public long offset = 0L;

    public long limit = -1L;

    public SyncParams() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(startId, 0);
        _os.write(endId, 1);
        _os.write(pageSize, 2);
        _os.write(pageIndex, 3);
        if (null != key) {
            _os.write(key, 4);
        }
        if (null != value) {
            _os.write(value, 5);
        }
        _os.write(offset, 6);
        _os.write(limit, 7);
    }

    public void readFrom(JceInputStream _is) {
        this.startId = _is.read(this.startId, 0, false);
        this.endId = _is.read(this.endId, 1, false);
        this.pageSize = _is.read(this.pageSize, 2, false);
        this.pageIndex = _is.read(this.pageIndex, 3, false);
        this.key = _is.readString(4, false);
        this.value = _is.readString(5, false);
        this.offset = _is.read(this.offset, 6, false);
        this.limit = _is.read(this.limit, 7, false);
    }
}
