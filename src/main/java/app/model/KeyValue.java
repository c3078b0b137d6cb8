/*
 * Holds a key string and a value string as required tags 0 and 1, written and read in that order.
 * PageResult decodes lists of these.
 */
package app.model;

public final class KeyValue extends com.qq.taf.jce.PrileLia {

    public String key = "";

    public String value = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(key, 0);
        _os.write(value, 1);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        key = _is.readString(0, true);
        value = _is.readString(1, true);
    }
}
