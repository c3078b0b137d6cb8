/*
 * Serializes a name, an enabled flag and four further strings under tags 0 to 5. The strings are
 * written only when non-null and the flag on every call, and every tag is read as optional.
 * ProfileEnvelope nests this type at its tag 1.
 */
package app.jce.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class UserInfo extends PrileLia {
    public String name = "";
    /**
     * Defaults to true. Because readFrom passes the current value as the fallback, decoding input
     * without tag 1 into a fresh instance leaves enabled true.
     */
    public boolean enabled = true;
    public String nickname = "";
    public String avatar = "";
    public String bio = "";
    public String location = "";

    public UserInfo() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.name != null) {
            jceOutputStream.write(this.name, 0);
        }
        jceOutputStream.write(this.enabled, 1);
        if (this.nickname != null) {
            jceOutputStream.write(this.nickname, 2);
        }
        if (this.avatar != null) {
            jceOutputStream.write(this.avatar, 3);
        }
        if (this.bio != null) {
            jceOutputStream.write(this.bio, 4);
        }
        if (this.location != null) {
            jceOutputStream.write(this.location, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.name = jceInputStream.readString(0, false);
        this.enabled = jceInputStream.read(this.enabled, 1, false);
        this.nickname = jceInputStream.readString(2, false);
        this.avatar = jceInputStream.readString(3, false);
        this.bio = jceInputStream.readString(4, false);
        this.location = jceInputStream.readString(5, false);
    }
}
