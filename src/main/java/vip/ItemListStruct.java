/*
 * JCE response struct with an int retCode at tag 0 and a list of ListItemStruct at tag 1; both are
 * required when read.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * 功能：封装接口返回结构体
 */
public final class ItemListStruct extends PrileLia {

    /**
     * One-element template list that tells the reader the element type for tag 1. It is built once
     * in the static block and shared by every instance.
     */
    static ArrayList<ListItemStruct> cache_items;

    public int retCode = 0;
    public ArrayList<ListItemStruct> items = null;

    static {
        cache_items = new ArrayList<ListItemStruct>();
        ListItemStruct var_item = new ListItemStruct();
        cache_items.add(var_item);
    }

    public ItemListStruct() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.retCode = _is.read(this.retCode, 0, true);
        this.items = (ArrayList<ListItemStruct>) _is.read(cache_items, 1, true);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.retCode, 0);
        _os.write(this.items, 1);
    }

}
