/*
 * Carries an integer type, a title and a content string as required tags 0, 1 and 2. readFrom
 * reads them in the order writeTo writes them.
 */
package app.model;

public final class Message2 extends com.qq.taf.jce.PrileLia {

    public int type = 0;

    public String title = "";

    public String content = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(type, 0);
        _os.write(title, 1);
        _os.write(content, 2);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        type = _is.read(type, 0, true);
        title = _is.readString(1, true);
        content = _is.readString(2, true);
    }
}
