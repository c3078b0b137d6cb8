/*
 * JCE-serialisable wrapper carrying one list of SyncRequest entries at tag 0. The list is optional
 * on read and is left out on write when null.
 */
package app.net.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ItemList extends PrileLia {

    public ArrayList<SyncRequest> items = null;
    /**
     * Holds one blank SyncRequest as a template, so the stream reader knows which element type to
     * decode.
     */
    static ArrayList<SyncRequest> DEFAULT_ITEMS = new ArrayList<>();
    static {
        SyncRequest request = new SyncRequest();
        DEFAULT_ITEMS.add(request);
    }

    @Override
    public PrileLia newInit() {
        return new ItemList();
    }

    @Override
    public void readFrom(JceInputStream input) {
        items = (ArrayList<SyncRequest>) input.read(DEFAULT_ITEMS, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream output) {
        if (items != null) {
            output.write(items, 0);
        }
    }

}
