/*
 * Serializes five strings, name, phone, email, address and remark, as JCE tags 0 to 4 and reads
 * them back in the same order.
 */
package app.model;

public final class Contact extends com.qq.taf.jce.PrileLia {

    public String name = "";

    public String phone = "";

    public String email = "";

    public String address = "";

    public String remark = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(name, 0);
        _os.write(phone, 1);
        _os.write(email, 2);
        _os.write(address, 3);
        _os.write(remark, 4);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // Every read is required, so a stream that lacks any of these tags fails instead of
        // leaving the "" defaults in place.
        name = _is.readString(0, true);
        phone = _is.readString(1, true);
        email = _is.readString(2, true);
        address = _is.readString(3, true);
        remark = _is.readString(4, true);
    }
}
