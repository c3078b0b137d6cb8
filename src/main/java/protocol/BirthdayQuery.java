package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Answer to the birthday list request (7072): the result code, the birthdays of the user's contacts
 * and the user's own birthday.
 * Field tags are assigned in declaration order.
 */
public final class BirthdayQuery extends PrileLia {

    public int resultCode = 0;
    public ArrayList<ServerBirthdayItem> infoList = null;
    public ServerBirthdayItem myBirthdayInfo = null;

    public BirthdayQuery() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        if (infoList != null) {
            _os.write(infoList, 1);
        }
        if (myBirthdayInfo != null) {
            _os.write(myBirthdayInfo, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        infoList = (ArrayList<ServerBirthdayItem>) _is.read(cache_infoList, 1, false);
        myBirthdayInfo = (ServerBirthdayItem) _is.read(cache_myBirthdayInfo, 2, false);
    }

    static ArrayList<ServerBirthdayItem> cache_infoList;
    static ServerBirthdayItem cache_myBirthdayInfo;

    static {
        cache_infoList = new ArrayList<ServerBirthdayItem>();
        cache_infoList.add(new ServerBirthdayItem());
        cache_myBirthdayInfo = new ServerBirthdayItem();
    }
}
