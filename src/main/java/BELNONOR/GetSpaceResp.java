package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Space of the account: used, total, expiry date, cloud info, a flag and the VIP level (0 normal,
 * 1 VIP, 2 SVIP).
 */
public final class GetSpaceResp extends PrileLia {

    public long currentStorage = 0L;
    public long totalStorage = 0L;
    public long expireDate = 0L;
    public ReportPushRequest cloudInfo = null;
    public boolean flag = false;
    public int vipLevel = 0;

    public GetSpaceResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(currentStorage, 0);
        _os.write(totalStorage, 1);
        _os.write(expireDate, 2);
        if (cloudInfo != null) {
            _os.write(cloudInfo, 3);
        }
        _os.write(flag, 4);
        _os.write(vipLevel, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        currentStorage = _is.read(currentStorage, 0, false);
        totalStorage = _is.read(totalStorage, 1, false);
        expireDate = _is.read(expireDate, 2, false);
        cloudInfo = (ReportPushRequest) _is.read(cache_cloudInfo, 3, false);
        flag = _is.read(flag, 4, false);
        vipLevel = _is.read(vipLevel, 5, false);
    }

    static ReportPushRequest cache_cloudInfo;

    static {
        cache_cloudInfo = new ReportPushRequest();
    }
}
