package app.jce;

import java.util.ArrayList;

public final class ListResponse extends com.b.b.a.f_2 {

    public String requestId = "";
    public String sourceId = "";
    public String traceId = "";
    public ArrayList<TextPair> items = null;
    public int total = 0;
    public String message = "";

    static ArrayList<TextPair> defaultItems;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.requestId, 0);
        output.a(this.sourceId, 1);
        output.a(this.traceId, 2);
        output.a(this.items, 3);
        output.a(this.total, 4);
        // Only message, number 5, is null-guarded, and it is also the only string read with false.
        if (this.message != null) {
            output.a(this.message, 5);
        }
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.requestId = input.a(0, true);
        this.sourceId = input.a(1, true);
        this.traceId = input.a(2, true);
        // The one-element template list holding a TextPair is built on the first read and shared
        // by all later reads.
        if (defaultItems == null) {
            defaultItems = new ArrayList();
            TextPair item = new TextPair();
            defaultItems.add(item);
        }
        this.items = (ArrayList) input.a((Object) defaultItems, 3, true);
        this.total = input.a(this.total, 4, false);
        this.message = input.a(5, false);
    }
}
