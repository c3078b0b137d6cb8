package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to a cloud command pull: the commands and the push state.
 */
public final class PullConchsResult extends PrileLia {

    public DorveRio.PullConchsResp resp = null;
    public GalroDorExtra extra = null;

    public PullConchsResult() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (resp != null) {
            _os.write(resp, 0);
        }
        if (extra != null) {
            _os.write(extra, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resp = (DorveRio.PullConchsResp) _is.read(cache_resp, 0, false);
        extra = (GalroDorExtra) _is.read(cache_extra, 1, false);
    }

    static DorveRio.PullConchsResp cache_resp;
    static GalroDorExtra cache_extra;

    static {
        cache_resp = new DorveRio.PullConchsResp();
        cache_extra = new GalroDorExtra();
    }
}
