/*
 * Encodes an int count at tag 0 and a required list of CompositeRequest at tag 1.
 */
package app.jce;

import java.util.ArrayList;

public final class NodeList extends com.qq.taf.jce.PrileLia {

    public int count = 0;
    public ArrayList<CompositeRequest> nodes = null;

    static ArrayList<CompositeRequest> defaultNodes;
    static int counter = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.count, 0);
        output.write(this.nodes, 1);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.count = input.read(this.count, 0, true);
        // defaultNodes, filled once in the static block with one CompositeRequest, supplies the
        // element type. count is read separately and is not checked against the list size.
        this.nodes = (ArrayList) input.read((Object) defaultNodes, 1, true);
    }

    static {
        defaultNodes = new ArrayList();
        CompositeRequest node = new CompositeRequest();
        defaultNodes.add(node);
    }
}
