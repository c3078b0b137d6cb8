package com.tencent.qqpim.apps.nummark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The mark of one number in the reply of command 7240: its category (see NumberUtil), the name
 * users gave it (may be empty), how many users marked it and its icon address (may be empty).
 * Field tags are assigned in declaration order.
 */
public final class NumMarkItem extends PrileLia {

    public String number = "";
    public int category = 0;
    public String name = "";
    public int markCount = 0;
    public String iconUrl = "";

    public NumMarkItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (number != null) {
            _os.write(number, 0);
        }
        _os.write(category, 1);
        if (name != null) {
            _os.write(name, 2);
        }
        _os.write(markCount, 3);
        if (iconUrl != null) {
            _os.write(iconUrl, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        number = _is.readString(0, false);
        category = _is.read(category, 1, false);
        name = _is.readString(2, false);
        markCount = _is.read(markCount, 3, false);
        iconUrl = _is.readString(4, false);
    }
}
