/*
 * Holds a user's name, email and phone as strings under JCE tags 0, 1 and 2. All three are written
 * unconditionally and all are required on read.
 */
package basic;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class UserAccount extends PrileLia {    public String name;
    public String email;
    public String phone;

    /**
     * Fields start as empty strings, so on a fresh object writeTo has a value for each tag.
     */
    public UserAccount()
    {
        name = "";
        email = "";
        phone = "";
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(name, 0);
        jceoutputstream.write(email, 1);
        jceoutputstream.write(phone, 2);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        name = jceinputstream.readString(0, true);
        email = jceinputstream.readString(1, true);
        phone = jceinputstream.readString(2, true);
    }
}
