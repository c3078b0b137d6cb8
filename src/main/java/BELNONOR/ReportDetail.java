package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class ReportDetail extends PrileLia {

    public ReqHeader header = null;
    public ArrayList<String> batchIdList = null;

    public ReportDetail() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (header != null) {
            _os.write(header, 0);
        }
        if (batchIdList != null) {
            _os.write(batchIdList, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (ReqHeader) _is.read(cache_header, 0, false);
        batchIdList = (ArrayList<String>) _is.read(cache_batchIdList, 1, false);
    }

    static ReqHeader cache_header;
    static ArrayList<String> cache_batchIdList;

    static {
        cache_header = new ReqHeader();
        cache_batchIdList = new ArrayList<String>();
        cache_batchIdList.add("");
    }
}
