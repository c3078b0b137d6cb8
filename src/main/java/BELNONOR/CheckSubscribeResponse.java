package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class CheckSubscribeResponse extends PrileLia {

    public int result = 0;
    public ArrayList<NameListItem> nameList = null;
    public ContactItem deviceInfo = null;
    public String title = "";
    public String subtitle = "";
    public String hint = "";
    public String tip = "";

    public CheckSubscribeResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (nameList != null) {
            _os.write(nameList, 1);
        }
        if (deviceInfo != null) {
            _os.write(deviceInfo, 2);
        }
        if (title != null) {
            _os.write(title, 3);
        }
        if (subtitle != null) {
            _os.write(subtitle, 4);
        }
        if (hint != null) {
            _os.write(hint, 5);
        }
        if (tip != null) {
            _os.write(tip, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        nameList = (ArrayList<NameListItem>) _is.read(cache_nameList, 1, false);
        deviceInfo = (ContactItem) _is.read(cache_deviceInfo, 2, false);
        title = _is.readString(3, false);
        subtitle = _is.readString(4, false);
        hint = _is.readString(5, false);
        tip = _is.readString(6, false);
    }

    static ArrayList<NameListItem> cache_nameList;
    static ContactItem cache_deviceInfo;

    static {
        cache_nameList = new ArrayList<NameListItem>();
        cache_nameList.add(new NameListItem());
        cache_deviceInfo = new ContactItem();
    }
}
