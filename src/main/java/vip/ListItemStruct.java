/*
 * JCE struct for one list entry. title at tag 0 and startTime at tag 1 are required on read, while
 * tags 2 to 6 are optional. The optional numeric fields keep their current values when a tag is
 * absent.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * 功能：列表返回的结构体
 */
public final class ListItemStruct extends PrileLia {

    public String title = "";
    public long startTime = 0L;
    public long endTime = 0L;
    public long expireTime = 0L;
    public String desc = "";
    public long prizeValue = 0L;
    public String imageUrl = "";

    public ListItemStruct() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.title = _is.readString(0, true);
        this.startTime = _is.read(this.startTime, 1, true);
        this.endTime = _is.read(this.endTime, 2, false);
        this.expireTime = _is.read(this.expireTime, 3, false);
        this.desc = _is.readString(4, false);
        this.prizeValue = _is.read(this.prizeValue, 5, false);
        this.imageUrl = _is.readString(6, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.title, 0);
        _os.write(this.startTime, 1);
        _os.write(this.endTime, 2);
        _os.write(this.expireTime, 3);
        // desc and imageUrl are optional tags, so a null value is simply left out of the stream.
        // title at tag 0 has no such check.
        if (this.desc != null) {
            _os.write(this.desc, 4);
        }
        _os.write(this.prizeValue, 5);
        if (this.imageUrl != null) {
            _os.write(this.imageUrl, 6);
        }
    }

}
