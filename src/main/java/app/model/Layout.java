package app.model;

import java.util.ArrayList;

public final class Layout extends com.b.b.a.f_2 {

    /**
     * count is stored as its own tag, and nothing here ties it to the size of rects.
     */
    public int count = 0;

    public ArrayList<Range> rects = null;

    public String name = "";

    public String description = "";

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(count, 0);
        _os.a(rects, 1);
        _os.a(name, 2);
        _os.a(description, 3);
    }

    static ArrayList<Range> defaultRects;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        count = (int) _is.a(count, 0, true);
        // Built once with one default Range and then shared by every Layout read.
        if (null == defaultRects) {
            defaultRects = new ArrayList<Range>();
            Range rect = new Range();
            defaultRects.add(rect);
        }
        rects = (ArrayList<Range>) _is.a((Object) defaultRects, 1, true);
        name = (String) _is.a(2, true);
        description = (String) _is.a(3, true);
    }
}
