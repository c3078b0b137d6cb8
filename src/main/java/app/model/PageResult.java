/*
 * Holds a required list of KeyValue entries at tag 0 and a required total at tag 1, followed by
 * optional page and pageSize integers at tags 2 and 3.
 */
package app.model;

import java.util.ArrayList;

public final class PageResult extends com.qq.taf.jce.PrileLia {

    public ArrayList<KeyValue> items = null;

    public int total = 0;

    public int page = 0;

    public int pageSize = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(items, 0);
        _os.write(total, 1);
        _os.write(page, 2);
        _os.write(pageSize, 3);
    }

    static ArrayList<KeyValue> defaultItems;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (null == defaultItems) {
            defaultItems = new ArrayList<KeyValue>();
            KeyValue item = new KeyValue();
            defaultItems.add(item);
        }
        // The one-KeyValue template is built once and shared, and it supplies the element type for
        // tag 0.
        items = (ArrayList<KeyValue>) _is.read((Object) defaultItems, 0, true);
        total = _is.read(total, 1, true);
        // When tag 2 or tag 3 is missing, page or pageSize keeps its current value, which is 0 for
        // a new PageResult.
        page = _is.read(page, 2, false);
        pageSize = _is.read(pageSize, 3, false);
    }
}
