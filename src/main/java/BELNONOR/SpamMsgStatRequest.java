package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Spam message statistics request: common part, counts per category and per sender.
 */
public final class SpamMsgStatRequest extends PrileLia {

    public CommInfo comm = null;
    public ArrayList<SpamMsgCategoryInfo> vecSpamMsgCategoryInfo = null;
    public ArrayList<SpamMsgSourceInfo> vecSpamMsgSourceInfo = null;

    public SpamMsgStatRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (comm != null) {
            _os.write(comm, 0);
        }
        if (vecSpamMsgCategoryInfo != null) {
            _os.write(vecSpamMsgCategoryInfo, 1);
        }
        if (vecSpamMsgSourceInfo != null) {
            _os.write(vecSpamMsgSourceInfo, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        comm = (CommInfo) _is.read(cache_comm, 0, false);
        vecSpamMsgCategoryInfo = (ArrayList<SpamMsgCategoryInfo>) _is.read(cache_vecSpamMsgCategoryInfo, 1, false);
        vecSpamMsgSourceInfo = (ArrayList<SpamMsgSourceInfo>) _is.read(cache_vecSpamMsgSourceInfo, 2, false);
    }

    static CommInfo cache_comm;
    static ArrayList<SpamMsgCategoryInfo> cache_vecSpamMsgCategoryInfo;
    static ArrayList<SpamMsgSourceInfo> cache_vecSpamMsgSourceInfo;

    static {
        cache_comm = new CommInfo();
        cache_vecSpamMsgCategoryInfo = new ArrayList<SpamMsgCategoryInfo>();
        cache_vecSpamMsgCategoryInfo.add(new SpamMsgCategoryInfo());
        cache_vecSpamMsgSourceInfo = new ArrayList<SpamMsgSourceInfo>();
        cache_vecSpamMsgSourceInfo.add(new SpamMsgSourceInfo());
    }
}
