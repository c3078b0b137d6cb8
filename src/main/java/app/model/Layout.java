/*
 * Holds a count, a list of Range rectangles, a name and a description as required tags 0 to 3.
 */
package app.model;

import java.util.ArrayList;

public final class Layout extends com.qq.taf.jce.PrileLia {

    public int count = 0;

    public ArrayList<Range> rects = null;

    public String name = "";

    public String description = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(count, 0);
        _os.write(rects, 1);
        _os.write(name, 2);
        _os.write(description, 3);
    }

    static ArrayList<Range> defaultRects;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // count is read as its own tag and is not checked against the size of the decoded rects
        // list.
        count = _is.read(count, 0, true);
        if (null == defaultRects) {
            defaultRects = new ArrayList<Range>();
            Range rect = new Range();
            defaultRects.add(rect);
        }
        // A single default Range in the shared template list tells the stream to decode each
        // element of tag 1 as a Range.
        rects = (ArrayList<Range>) _is.read((Object) defaultRects, 1, true);
        name = _is.readString(2, true);
        description = _is.readString(3, true);
    }
}
