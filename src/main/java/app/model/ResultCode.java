/*
 * Wraps one required integer code at tag 0, which writeTo and readFrom write and read as a
 * mirrored pair.
 */
package app.model;

public final class ResultCode extends com.qq.taf.jce.PrileLia {

    public int code = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(code, 0);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        code = (int) _is.read(code, 0, true);
    }
}
