package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Quotas: return code (0 on success), default storage and VIP storage.
 */
public final class GetQuotaResp extends PrileLia {

    public int retCode = 0;
    public long defaultStorage = 0L;
    public long vipStorage = 0L;

    public GetQuotaResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(defaultStorage, 1);
        _os.write(vipStorage, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        defaultStorage = _is.read(defaultStorage, 1, false);
        vipStorage = _is.read(vipStorage, 2, false);
    }
}
