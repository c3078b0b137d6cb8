/*
 * Encodes three required ints, red, green and blue, at tags 0 to 2. readFrom must use the same
 * tags as writeTo or encoded data will not round-trip.
 */
package app.messages;

public final class ColorValue extends com.qq.taf.jce.PrileLia {

    public int red = 0;
    public int green = 0;
    public int blue = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(red, 0);
        _os.write(green, 1);
        _os.write(blue, 2);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        red = _is.read(red, 0, true);
        green = _is.read(green, 1, true);
        blue = _is.read(blue, 2, true);
    }
}
