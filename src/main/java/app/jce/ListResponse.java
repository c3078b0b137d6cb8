/*
 * Serialises a response made of three identifier strings, a list of TextPair items and a total,
 * plus an optional message. Tags 0 to 3 are required on read, while total and message under tags 4
 * and 5 are optional. message is skipped on write when null.
 */
package app.jce;

import java.util.ArrayList;

public final class ListResponse extends com.qq.taf.jce.PrileLia {

    public String requestId = "";
    public String sourceId = "";
    public String traceId = "";
    public ArrayList<TextPair> items = null;
    public int total = 0;
    public String message = "";

    static ArrayList<TextPair> defaultItems;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.requestId, 0);
        output.write(this.sourceId, 1);
        output.write(this.traceId, 2);
        output.write(this.items, 3);
        output.write(this.total, 4);
        if (this.message != null) {
            output.write(this.message, 5);
        }
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.requestId = input.readString(0, true);
        this.sourceId = input.readString(1, true);
        this.traceId = input.readString(2, true);
        // The TextPair template list is built on the first read and then reused, and its single
        // entry gives the element type for decoding tag 3.
        if (defaultItems == null) {
            defaultItems = new ArrayList();
            TextPair item = new TextPair();
            defaultItems.add(item);
        }
        this.items = (ArrayList) input.read((Object) defaultItems, 3, true);
        this.total = input.read(this.total, 4, false);
        this.message = input.readString(5, false);
    }
}
