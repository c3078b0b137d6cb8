package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * Reply to a cloud contact page request: result code (0 success, 1 login key expired, -1
 * failure), the page it answers and the contacts of that page.
 * Field tags are assigned in declaration order.
 */
public final class CloudResponse extends PrileLia {
    static ArrayList<ContactSummary> cache_contList;

    static {
        cache_contList = new ArrayList<ContactSummary>();
        cache_contList.add(new ContactSummary());
    }

    public int ret = 0;
    public int curPage = 0;
    public ArrayList<ContactSummary> contList = null;

    public CloudResponse() {
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(ret, 0);
        os.write(curPage, 1);
        if (contList != null) {
            os.write(contList, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        ret = is.read(ret, 0, false);
        curPage = is.read(curPage, 1, false);
        contList = (ArrayList<ContactSummary>) is.read(cache_contList, 2, false);
    }
}
