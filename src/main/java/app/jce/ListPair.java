/*
 * Serialises a version int and two lists of CompositeRequest under tags 0, 1 and 2, all required
 * on read. Each list is decoded against a one-element template list built in the static
 * initialiser.
 */
package app.jce;

import java.util.ArrayList;

public final class ListPair extends com.qq.taf.jce.PrileLia {

    public int version = 0;
    public ArrayList<CompositeRequest> first = null;
    public ArrayList<CompositeRequest> second = null;

    static ArrayList<CompositeRequest> defaultFirst;
    static ArrayList<CompositeRequest> defaultSecond;
    static int counter = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.version, 0);
        output.write(this.first, 1);
        output.write(this.second, 2);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.version = input.read(this.version, 0, true);
        this.first = (ArrayList) input.read((Object) defaultFirst, 1, true);
        this.second = (ArrayList) input.read((Object) defaultSecond, 2, true);
    }

    static {
        // Each template holds one CompositeRequest, so the reader knows which struct to decode for
        // every list entry.
        defaultFirst = new ArrayList();
        CompositeRequest first = new CompositeRequest();
        defaultFirst.add(first);
        defaultSecond = new ArrayList();
        CompositeRequest second = new CompositeRequest();
        defaultSecond.add(second);
    }
}
