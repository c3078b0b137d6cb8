package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * One contact group: name, account and the ids of its members.
 * Field tags are assigned in declaration order.
 */
public final class Group extends PrileLia {

    public String groupName = "";
    public String account = "";
    public ArrayList<String> groupMenberID = null;

    public Group() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (groupName != null) {
            _os.write(groupName, 0);
        }
        if (account != null) {
            _os.write(account, 1);
        }
        if (groupMenberID != null) {
            _os.write(groupMenberID, 2);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        groupName = _is.readString(0, false);
        account = _is.readString(1, false);
        groupMenberID = (ArrayList<String>) _is.read(cache_groupMenberID, 2, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(groupName, "groupName");
        _ds.display(account, "account");
        _ds.display(groupMenberID, "groupMenberID");
    }

    static ArrayList<String> cache_groupMenberID;

    static {
        cache_groupMenberID = new ArrayList<String>();
        cache_groupMenberID.add("");
    }
}
