package app.jce;

import java.util.ArrayList;

public final class ListPair extends com.b.b.a.f_2 {

    public int version = 0;
    public ArrayList<CompositeRequest> first = null;
    public ArrayList<CompositeRequest> second = null;

    static ArrayList<CompositeRequest> defaultFirst;
    static ArrayList<CompositeRequest> defaultSecond;
    static int counter = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.version, 0);
        output.a(this.first, 1);
        output.a(this.second, 2);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        // All three numbers are read with true and written without null checks.
        this.version = input.a(this.version, 0, true);
        this.first = (ArrayList) input.a((Object) defaultFirst, 1, true);
        this.second = (ArrayList) input.a((Object) defaultSecond, 2, true);
    }

    static {
        // Each list gets its own template holding one CompositeRequest, and both exist from class
        // load, before any read.
        defaultFirst = new ArrayList();
        CompositeRequest first = new CompositeRequest();
        defaultFirst.add(first);
        defaultSecond = new ArrayList();
        CompositeRequest second = new CompositeRequest();
        defaultSecond.add(second);
    }
}
