package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One contact of the cloud contact list: name, phone numbers (one text), which side it belongs to
 * (belongTo, as CloudDataLogic sorts them) and its guid. As a recycle-bin entry
 * (RecycleListResponse) it also carries the contact id and when it was recycled and deleted.
 * Field tags are assigned in declaration order.
 */
public final class ContactSummary extends PrileLia {
    public String name = "";
    public String phoneNumbers = "";
    public int belongTo = 0;
    public String guid = "";
    public int contactId = 0;
    public int recycleTime = 0;
    public long deleteTime = 0L;

    public ContactSummary() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        if (name != null) {
            os.write(name, 0);
        }
        if (phoneNumbers != null) {
            os.write(phoneNumbers, 1);
        }
        os.write(belongTo, 2);
        if (guid != null) {
            os.write(guid, 3);
        }
        os.write(contactId, 4);
        os.write(recycleTime, 5);
        os.write(deleteTime, 6);
    }

    @Override
    public void readFrom(JceInputStream is) {
        name = is.readString(0, false);
        phoneNumbers = is.readString(1, false);
        belongTo = is.read(belongTo, 2, false);
        guid = is.readString(3, false);
        contactId = is.read(contactId, 4, false);
        recycleTime = is.read(recycleTime, 5, false);
        deleteTime = is.read(deleteTime, 6, false);
    }
}
