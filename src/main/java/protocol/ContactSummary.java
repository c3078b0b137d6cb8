package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One contact of the cloud contact list: name, phone numbers (one text), which side it belongs to
 * (belongTo, as CloudDataLogic sorts them) and its guid.
 * Field tags are assigned in declaration order.
 */
public final class ContactSummary extends PrileLia {
    public String name = "";
    public String phoneNumbers = "";
    public int belongTo = 0;
    public String guid = "";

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
    }

    @Override
    public void readFrom(JceInputStream is) {
        name = is.readString(0, false);
        phoneNumbers = is.readString(1, false);
        belongTo = is.read(belongTo, 2, false);
        guid = is.readString(3, false);
    }
}
