package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One cloud-stored SMS conversation in the cmd-7044 reply: its address (the numbers), the
 * contact name, the time of its last message, whether it starts checked and how many messages
 * it holds.
 * Field tags are assigned in declaration order.
 */
public final class SmsConversationInfo extends PrileLia {

    public String address = "";
    public String name = "";
    public long time = 0;
    public boolean checked = false;
    public int count = 0;

    public SmsConversationInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (address != null) {
            _os.write(address, 0);
        }
        if (name != null) {
            _os.write(name, 1);
        }
        _os.write(time, 2);
        _os.write(checked, 3);
        _os.write(count, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        address = _is.readString(0, false);
        name = _is.readString(1, false);
        time = _is.read(time, 2, false);
        checked = _is.read(checked, 3, false);
        count = _is.read(count, 4, false);
    }
}
