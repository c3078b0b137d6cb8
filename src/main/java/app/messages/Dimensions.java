/*
 * Encodes four ints: width, height and depth at required tags 0 to 2, and rotation at tag 3.
 */
package app.messages;

public final class Dimensions extends com.qq.taf.jce.PrileLia {

    public int width = 0;
    public int height = 0;
    public int depth = 0;
    public int rotation = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(width, 0);
        _os.write(height, 1);
        _os.write(depth, 2);
        _os.write(rotation, 3);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        width = _is.read(width, 0, true);
        height = _is.read(height, 1, true);
        depth = _is.read(depth, 2, true);
        // Rotation is optional on read, so data without tag 3 decodes with rotation left at 0 on a
        // new instance.
        rotation = _is.read(rotation, 3, false);
    }
}
