package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to a push rule request: header and the push state.
 */
public final class PushRuleResponse extends PrileLia {

    public DorveRio.ActivityFlowState header = null;
    public GalroDorExtra syncPushResp = null;

    public PushRuleResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (header != null) {
            _os.write(header, 0);
        }
        if (syncPushResp != null) {
            _os.write(syncPushResp, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (DorveRio.ActivityFlowState) _is.read(cache_header, 0, false);
        syncPushResp = (GalroDorExtra) _is.read(cache_syncPushResp, 1, false);
    }

    static DorveRio.ActivityFlowState cache_header;
    static GalroDorExtra cache_syncPushResp;

    static {
        cache_header = new DorveRio.ActivityFlowState();
        cache_syncPushResp = new GalroDorExtra();
    }
}
