/*
 * Holds five integers, left, top, right, bottom and depth, as required tags 0 to 4. Layout decodes
 * lists of these.
 */
package app.model;

public final class Range extends com.qq.taf.jce.PrileLia {

    public int left = 0;

    public int top = 0;

    public int right = 0;

    public int bottom = 0;

    public int depth = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(left, 0);
        _os.write(top, 1);
        _os.write(right, 2);
        _os.write(bottom, 3);
        _os.write(depth, 4);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // Fields are read in the same ascending tag order that writeTo uses. No relation between
        // the edge values is checked.
        left = _is.read(left, 0, true);
        top = _is.read(top, 1, true);
        right = _is.read(right, 2, true);
        bottom = _is.read(bottom, 3, true);
        depth = _is.read(depth, 4, true);
    }
}
