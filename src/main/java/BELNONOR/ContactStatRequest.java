package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Contact statistics request: common part and the contact statistics.
 */
public final class ContactStatRequest extends PrileLia {

    public CommInfo comm = null;
    public ContactStat contactStat = null;

    public ContactStatRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (comm != null) {
            _os.write(comm, 0);
        }
        if (contactStat != null) {
            _os.write(contactStat, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        comm = (CommInfo) _is.read(cache_comm, 0, false);
        contactStat = (ContactStat) _is.read(cache_contactStat, 1, false);
    }

    static CommInfo cache_comm;
    static ContactStat cache_contactStat;

    static {
        cache_comm = new CommInfo();
        cache_contactStat = new ContactStat();
    }
}
