package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The extra download data a web page's download link carries: its report header (channel id,
 * the page's extra info and the requesting package).
 * Field tags are assigned in declaration order.
 */
public final class DownloadRequest extends PrileLia {

    public ReportHeader header = null;

    public DownloadRequest() {
    }

    static ReportHeader cache_header = new ReportHeader();

    @Override
    public void writeTo(JceOutputStream _os) {
        if (header != null) {
            _os.write(header, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (ReportHeader) _is.read(cache_header, 0, false);
    }
}
