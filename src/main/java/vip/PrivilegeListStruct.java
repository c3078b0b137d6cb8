/*
 * Jce record pairing an int code at tag 0 with an optional list of RightDetailInfo at tag 1, and a
 * null list is left out when writing.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class PrivilegeListStruct extends PrileLia {
    public int code = 0;
    public ArrayList<RightDetailInfo> items = null;

    @Override
    public void readFrom(JceInputStream _jis) {
        this.code = _jis.read(this.code, 0, false);
        this.items = (ArrayList<RightDetailInfo>) _jis.read(defaultItems, 1, false);
    }

    @Override
    public void writeTo(JceOutputStream _jos) {
        _jos.write(this.code, 0);
        if (null != this.items) {
            _jos.write(this.items, 1);
        }
    }

    /**
     * Template list for reading tag 1. The single default RightDetailInfo added below gives the
     * stream the element type to decode.
     */
    static ArrayList<RightDetailInfo> defaultItems = new ArrayList<>();

    static {
        RightDetailInfo item = new RightDetailInfo();
        defaultItems.add(item);
    }
}
