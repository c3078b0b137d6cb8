/*
 * Serializes a status int at tag 0, an optional nested UserInfo at tag 1 and an optional byte
 * payload at tag 2. status is written on every call, while user and payload are skipped when null.
 * All three tags are read as optional.
 */
package app.jce.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ProfileEnvelope extends PrileLia {
    public int status = 0;
    public UserInfo user = null;
    public byte[] payload = null;

    public ProfileEnvelope() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.status, 0);
        if (this.user != null) {
            jceOutputStream.write((PrileLia) this.user, 1);
        }
        if (this.payload != null) {
            jceOutputStream.write(this.payload, 2);
        }
    }

    static int cache_status;
    static UserInfo cache_user;
    static byte[] cache_payload;
    static {
        // cache_user and the one-byte cache_payload are type templates for the reader at tags 1
        // and 2, not values.
        cache_user = new UserInfo();
        cache_payload = new byte[1];
        cache_payload[0] = 0;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.status = jceInputStream.read(this.status, 0, false);
        this.user = (UserInfo) jceInputStream.read(cache_user, 1, false);
        this.payload = jceInputStream.read(cache_payload, 2, false);
    }
}
