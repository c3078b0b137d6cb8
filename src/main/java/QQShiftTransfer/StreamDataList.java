package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * Body of a media list package.
 * Field tags are assigned in declaration order.
 */
public final class StreamDataList extends PrileLia {

    public ArrayList<MediaInfo> mediaInfo = null;

    public StreamDataList() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (mediaInfo != null) {
            _os.write(mediaInfo, 0);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        mediaInfo = (ArrayList<MediaInfo>) _is.read(cache_mediaInfo, 0, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(mediaInfo, "mediaInfo");
    }

    static ArrayList<MediaInfo> cache_mediaInfo;

    static {
        cache_mediaInfo = new ArrayList<MediaInfo>();
        cache_mediaInfo.add(new MediaInfo());
    }
}
