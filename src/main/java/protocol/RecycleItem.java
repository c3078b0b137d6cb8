package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One entry of a recycle-bin query result (RecycleQueryApi.QueryListener): the contact's name and
 * phone number(s), which TimeMachineDetailLoader copies into a ContactSummary.
 * Field tags are assigned in declaration order.
 */
public final class RecycleItem extends PrileLia {

    public String name = "";
    public String phone = "";

    public RecycleItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        if (phone != null) {
            _os.write(phone, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.readString(0, false);
        phone = _is.readString(1, false);
    }
}
