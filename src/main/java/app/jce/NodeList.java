package app.jce;

import java.util.ArrayList;

public final class NodeList extends com.b.b.a.f_2 {

    public int count = 0;
    public ArrayList<CompositeRequest> nodes = null;

    static ArrayList<CompositeRequest> defaultNodes;
    static int counter = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.count, 0);
        output.a(this.nodes, 1);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.count = input.a(this.count, 0, true);
        this.nodes = (ArrayList) input.a((Object) defaultNodes, 1, true);
    }

    static {
        // This one-element template list with a single CompositeRequest is built at class load and
        // shared by every read.
        defaultNodes = new ArrayList();
        CompositeRequest node = new CompositeRequest();
        defaultNodes.add(node);
    }
}
