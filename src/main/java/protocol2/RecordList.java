/*
 * Serialises a count, timestamp, cursor, list of StatusReply entries and flags under JCE tags 0 to
 * 4. All five fields are written unconditionally. On read, the first four are required, and flags
 * is optional, keeping its current value when absent.
 */
package protocol2;

import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class RecordList extends PrileLia {

    public int count = 0;
    public long timestamp = 0L;
    public String cursor = "";
    public ArrayList<StatusReply> items = null;
    public int flags = 0;

    public RecordList() {
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(this.count, 0);
        _os.write(this.timestamp, 1);
        _os.write(this.cursor, 2);
        _os.write(this.items, 3);
        _os.write(this.flags, 4);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        this.count = _is.read(this.count, 0, true);
        this.timestamp = _is.read(this.timestamp, 1, true);
        this.cursor = _is.readString(2, true);
        this.items = (ArrayList<StatusReply>) _is.read(this.itemDefaults, 3, true);
        this.flags = _is.read(this.flags, 4, false);
    }

    static int listDefault;
    /**
     * This template list for tag 3 holds one StatusReply, so the list reader knows which element
     * type to decode.
     */
    static ArrayList<StatusReply> itemDefaults = new ArrayList<StatusReply>();
    static {
        StatusReply tempList = new StatusReply();
        itemDefaults.add(tempList);
    }

}
