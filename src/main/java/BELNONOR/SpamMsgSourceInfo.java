package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Spam messages of one sender: total count and the counts per day.
 */
public final class SpamMsgSourceInfo extends PrileLia {

    public String sender = "";
    public int count = 0;
    public ArrayList<SpamMsgTimeInfo> timeInfos = null;

    public SpamMsgSourceInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (sender != null) {
            _os.write(sender, 0);
        }
        _os.write(count, 1);
        if (timeInfos != null) {
            _os.write(timeInfos, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        sender = _is.readString(0, false);
        count = _is.read(count, 1, false);
        timeInfos = (ArrayList<SpamMsgTimeInfo>) _is.read(cache_timeInfos, 2, false);
    }

    static ArrayList<SpamMsgTimeInfo> cache_timeInfos;

    static {
        cache_timeInfos = new ArrayList<SpamMsgTimeInfo>();
        cache_timeInfos.add(new SpamMsgTimeInfo());
    }
}
