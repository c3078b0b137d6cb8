package cloudmodel;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Reply of cmd 7325 (create an invitation to a share space): the network layer decodes the server's reply into
 * it and SharkService encodes it again for Flutter. Only the result code (0 on success) every reply
 * of this command family starts with is known on the Java side; fields after tag 0 are not kept.
 * Field tags are assigned in declaration order.
 */
public final class SpaceInviteResponse extends PrileLia {
    public int retCode = 0;

    public SpaceInviteResponse() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(retCode, 0);
    }

    @Override
    public void readFrom(JceInputStream is) {
        retCode = is.read(retCode, 0, false);
    }
}
